package com.lorvaria.joyfulwalk.include.retrofit.service

import f.j.a.e_2

data class UpdateSessionData(
    @field:e_2(name = "appkey") var appKey: String?,
    @field:e_2(name = "timestamps") var timestamps: String?,
    @field:e_2(name = "nonce") var nonce: String?,
    @field:e_2(name = "sign") var sign: String?,
    @field:e_2(name = "refresh_id") var refreshId: String?,
    @field:e_2(name = "_method") var method: String? = "PATCH"
)
