/*
 * Moshi-mapped request body for creating a member. It carries the appkey, timestamps, nonce and
 * sign fields plus account and profile details, and has no session_id.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.squareup.moshi.Json

/**
 * Every field is a nullable String, including elder_center_id, member_role_id and birthday_year.
 * elderlyCenterId is the Kotlin name for elder_center_id.
 */
data class RegistrationData(
    @field:Json(name = "appkey") public var appKey: String?,
    @field:Json(name = "timestamps") public var timestamps: String?,
    @field:Json(name = "nonce") public var nonce: String?,
    @field:Json(name = "sign") public var sign: String?,
    @field:Json(name = "member_name") public var memberName: String?,
    @field:Json(name = "password") public var password: String?,
    @field:Json(name = "real_name") public var realName: String?,
    @field:Json(name = "phone") public var phone: String?,
    @field:Json(name = "gender") public var gender: String?,
    @field:Json(name = "elder_center_id") public var elderlyCenterId: String?,
    @field:Json(name = "member_role_id") public var memberRoleId: String?,
    @field:Json(name = "birthday_year") public var birthdayYear: String?
)
