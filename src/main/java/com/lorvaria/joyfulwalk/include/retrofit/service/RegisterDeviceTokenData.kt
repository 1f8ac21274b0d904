/*
 * Moshi-mapped request body pairing the appkey, timestamps, nonce, sign and session_id fields with
 * a device token.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.squareup.moshi.Json

/**
 * deviceToken is serialized under the key token.
 */
data class RegisterDeviceTokenData(
    @field:Json(name = "appkey") public var appKey: String?,
    @field:Json(name = "timestamps") public var timestamps: String?,
    @field:Json(name = "nonce") public var nonce: String?,
    @field:Json(name = "sign") public var sign: String?,
    @field:Json(name = "session_id") public var sessionId: String?,
    @field:Json(name = "token") public var deviceToken: String?
)
