/*
 * Request body for taking attendance, serialized by Moshi under the snake_case or lowercase keys
 * given; every field is nullable and mutable.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.squareup.moshi.Json

data class TakeAttendanceData(
    @field:Json(name = "appkey") var appKey: String?,
    @field:Json(name = "timestamps") var timestamps: String?,
    @field:Json(name = "nonce") var nonce: String?,
    @field:Json(name = "sign") var sign: String?,
    @field:Json(name = "session_id") var sessionId: String?,
    @field:Json(name = "code") var code: String?
)
