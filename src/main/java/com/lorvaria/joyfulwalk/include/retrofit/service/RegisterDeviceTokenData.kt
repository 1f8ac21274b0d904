package com.lorvaria.joyfulwalk.include.retrofit.service

import f.j.a.e_2

/**
 * This shares the first five fields with the other request classes; only the "token" field is its
 * own.
 */
data class RegisterDeviceTokenData(
    @e_2(name = "appkey") public var appKey: String?,
    @e_2(name = "timestamps") public var timestamps: String?,
    @e_2(name = "nonce") public var nonce: String?,
    @e_2(name = "sign") public var sign: String?,
    @e_2(name = "session_id") public var sessionId: String?,
    @e_2(name = "token") public var deviceToken: String?
)
