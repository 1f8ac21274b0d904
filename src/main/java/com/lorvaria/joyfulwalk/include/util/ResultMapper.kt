/*
 * Wraps an operation's outcome as either a Success carrying data or an Error carrying the
 * exception.
 */
package com.lorvaria.joyfulwalk.include.util

sealed class ResultMapper<out T> {
    data class Success<out T>(val data: T) : ResultMapper<T>()
    data class Error(val exception: Exception) : ResultMapper<Nothing>()
}
