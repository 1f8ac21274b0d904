/*
 * Holds one checkpoint's video image, video URL and linked game id.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

data class CheckPoint (
    var id: Int?,
    var video_image: String?,
    var video_url: String?,
    var game_id: Int?
)
