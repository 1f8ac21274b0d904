package com.lorvaria.joyfulwalk.include.retrofit.service

import com.squareup.moshi.Json

// Data classes for request of loginAccount API
data class LoginData (
    @field:Json(name = "appkey")
    var appKey: String?,
    @field:Json(name = "timestamps")
    var timestamps: String?,
    @field:Json(name = "nonce")
    var nonce: String?,
    @field:Json(name = "sign")
    var sign: String?,
    @field:Json(name = "member_name")
    var memberName: String?,
    @field:Json(name = "password")
    var password: String?,
    @field:Json(name = "_method")
    var method: String? = "PUT",
    @field:Json(name = "app")
    var deviceType: String? = "android"
)
