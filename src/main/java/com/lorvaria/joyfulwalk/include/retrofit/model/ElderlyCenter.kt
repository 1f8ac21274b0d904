/*
 * Holds an elder centre's id, short name and full name. Its toString quotes every field, even the
 * numeric id.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

data class ElderlyCenter(
    var id: Int?,
    var name: String?,
    var full_name: String?
) {
    override fun toString(): String {
        return "ElderlyCenter(id='$id', name='$name', full_name='$full_name')"
    }
}
