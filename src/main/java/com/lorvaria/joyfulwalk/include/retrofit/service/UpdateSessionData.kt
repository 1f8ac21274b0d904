/*
 * Request body for updating a session from a refresh id, serialized by Moshi; method defaults to
 * PATCH and is sent under the _method key.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.squareup.moshi.Json

data class UpdateSessionData(
    @field:Json(name = "appkey") var appKey: String?,
    @field:Json(name = "timestamps") var timestamps: String?,
    @field:Json(name = "nonce") var nonce: String?,
    @field:Json(name = "sign") var sign: String?,
    @field:Json(name = "refresh_id") var refreshId: String?,
    @field:Json(name = "_method") var method: String? = "PATCH"
)
