/*
 * Holds one block of content as a raw type string plus its body. contentType maps that string to
 * ContentType.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

import com.lorvaria.joyfulwalk.include.enum_.ContentType

data class Content(
    var content_type: String?,
    var content: String?
) {
    /**
     * Matching is exact and case-sensitive: only "text" and "image" match, so "Text" or null gives
     * null.
     */
    val contentType : ContentType?
        get() = when (content_type) {
            "text" -> {
                ContentType.TEXT
            }
            "image" -> {
                ContentType.IMAGE
            }
            else -> null
        }

    override fun toString(): String {
        return "Content(content_type='$content_type', content='$content')"
    }
}
