package com.lorvaria.joyfulwalk.include.retrofit.service

import f.j.a.e_2

/**
 * The three ids are non-null Int, so they must always be given at construction, while every String
 * field may be null.
 */
data class MemberCompleteGameContentData(
    @e_2(name = "appkey") public var appKey: String?,
    @e_2(name = "timestamps") public var timestamps: String?,
    @e_2(name = "nonce") public var nonce: String?,
    @e_2(name = "sign") public var sign: String?,
    @e_2(name = "session_id") public var sessionId: String?,
    @e_2(name = "activity_code") public var activityCode: String?,
    @e_2(name = "park_id") public var parkId: Int,
    @e_2(name = "point_id") public var checkPointId: Int,
    @e_2(name = "game_id") public var gameId: Int
)
