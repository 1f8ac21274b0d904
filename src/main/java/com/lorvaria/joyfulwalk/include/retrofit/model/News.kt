/*
 * Holds a news item and derives a formatted release date and a read flag.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

import com.lorvaria.joyfulwalk.include.util.DateFormatUtil

data class News(
    var id: Int?,
    var image: String?,
    var title: String?,
    var release_at: String?,
    var created_by: String?,
    var member_id: String?,
    var content: Array<Content>?
) {
    /**
     * A null release_at gives an empty string instead of calling the date converter.
     */
    val releaseAt: String
        get() = release_at?.let { DateFormatUtil.convertDate(it) } ?: ""

    /**
     * Read whenever member_id is non-null, whatever its value.
     */
    val isRead: Boolean
        get() = member_id != null

    override fun toString(): String {
        return "News(id=$id, image='$image', title='$title', release_at='$release_at', created_by='$created_by', member_id='$member_id', content=${content?.contentToString()})"
    }
}
