/*
 * Wraps a reply's status code and optional message around a typed payload defaulting to null.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

data class ResponseBody<T> (
    val code: Int,
    val msg: String?,
    val data: T?= null
) {
    override fun toString(): String {
        return "ResponseBody(code=$code, msg='$msg', data=$data)"
    }
}
