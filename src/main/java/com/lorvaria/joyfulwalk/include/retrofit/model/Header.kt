/*
 * Holds a name and phone pair; toString quotes both, showing null as 'null'.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

data class Header(
        var real_name: String?,
        var phone: String?
) {
    override fun toString(): String {
        return "Header(real_name='$real_name', phone='$phone')"
    }
}
