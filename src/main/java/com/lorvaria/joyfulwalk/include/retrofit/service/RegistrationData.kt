package com.lorvaria.joyfulwalk.include.retrofit.service

import f.j.a.e_2

/**
 * Unlike the other request classes, this one has no session id. The ids and the birth year are
 * held as String?, not Int.
 */
data class RegistrationData(
    @e_2(name = "appkey") public var appKey: String?,
    @e_2(name = "timestamps") public var timestamps: String?,
    @e_2(name = "nonce") public var nonce: String?,
    @e_2(name = "sign") public var sign: String?,
    @e_2(name = "member_name") public var memberName: String?,
    @e_2(name = "password") public var password: String?,
    @e_2(name = "real_name") public var realName: String?,
    @e_2(name = "phone") public var phone: String?,
    @e_2(name = "gender") public var gender: String?,
    @e_2(name = "elder_center_id") public var elderlyCenterId: String?,
    @e_2(name = "member_role_id") public var memberRoleId: String?,
    @e_2(name = "birthday_year") public var birthdayYear: String?
)
