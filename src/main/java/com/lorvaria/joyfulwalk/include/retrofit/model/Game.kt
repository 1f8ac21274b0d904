/*
 * Holds one game record and maps its raw content_type string to a ContentType.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

import com.lorvaria.joyfulwalk.include.enum_.ContentType

data class Game(
        var id: Int?,
        var name: String?,
        var image: String?,
        var description: String?,
        var content_type: String?,
        var content: String?,
        var voices: Array<String>?
) {
    /**
     * Matching is exact and case-sensitive, so "Text", null or any other string gives null.
     */
    fun getContentType(): ContentType? = when(content_type) {
        "text" -> ContentType.TEXT
        "image" -> ContentType.IMAGE
        "video" -> ContentType.VIDEO
        else -> null
    }
}
