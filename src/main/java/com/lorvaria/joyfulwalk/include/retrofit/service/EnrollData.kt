package com.lorvaria.joyfulwalk.include.retrofit.service

import com.squareup.moshi.Json

// Data classes for request of eventEnrollment API
data class EnrollData(
    @field:Json(name = "appkey")
    var appKey: String?,
    @field:Json(name = "timestamps")
    var timestamps: String?,
    @field:Json(name = "nonce")
    var nonce: String?,
    @field:Json(name = "sign")
    var sign: String?,
    @field:Json(name = "session_id")
    var sessionId: String?,
    @field:Json(name = "activity_code")
    var activityCode: String?
)
