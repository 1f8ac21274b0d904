/*
 * Holds a member record of nullable fields and derives check-in state and role from raw codes.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

import com.lorvaria.joyfulwalk.include.enum_.MemberRole

data class Member(
    var id: Int?,
    var status: Int?,
    var member_name: String?,
    var real_name: String?,
    var phone: String?,
    var member_role_id: Int?,
    var rating: Int?,
    var avatar: String?
) {
    val checkedIn: Boolean
        get() = status == 2

    /**
     * Role ids outside 1 to 3, and a null id, give null.
     */
    val memberRole: MemberRole?
        get() = when (member_role_id) {
            1 -> MemberRole.LEADER
            2 -> MemberRole.VOLUNTEER
            3 -> MemberRole.ELDERLY
            else -> null
        }
}
