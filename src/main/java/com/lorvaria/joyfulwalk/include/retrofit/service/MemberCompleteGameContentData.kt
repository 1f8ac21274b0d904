/*
 * Moshi-mapped request body holding the appkey, timestamps, nonce, sign and session_id fields plus
 * park, point and game ids. Each property is written under the key named in its annotation, not
 * under its Kotlin name.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.squareup.moshi.Json

/**
 * checkPointId maps to the key point_id. The three ids are non-null Int, while every other field
 * is a nullable String.
 */
data class MemberCompleteGameContentData(
    @field:Json(name = "appkey") public var appKey: String?,
    @field:Json(name = "timestamps") public var timestamps: String?,
    @field:Json(name = "nonce") public var nonce: String?,
    @field:Json(name = "sign") public var sign: String?,
    @field:Json(name = "session_id") public var sessionId: String?,
    @field:Json(name = "activity_code") public var activityCode: String?,
    @field:Json(name = "park_id") public var parkId: Int,
    @field:Json(name = "point_id") public var checkPointId: Int,
    @field:Json(name = "game_id") public var gameId: Int
)
