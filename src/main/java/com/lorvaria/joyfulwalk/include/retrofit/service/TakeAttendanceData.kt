package com.lorvaria.joyfulwalk.include.retrofit.service

import f.j.a.e_2

/**
 * Every field is nullable, so a payload can be built before each value is known.
 */
data class TakeAttendanceData(
    @field:e_2(name = "appkey") var appKey: String?,
    @field:e_2(name = "timestamps") var timestamps: String?,
    @field:e_2(name = "nonce") var nonce: String?,
    @field:e_2(name = "sign") var sign: String?,
    @field:e_2(name = "session_id") var sessionId: String?,
    @field:e_2(name = "code") var code: String?
)
