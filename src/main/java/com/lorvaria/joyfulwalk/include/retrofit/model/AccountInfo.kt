/*
 * Holds a member's session and refresh ids, profile fields and elder centre, all nullable, and
 * maps the numeric role id to MemberRole.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

import com.lorvaria.joyfulwalk.include.enum_.MemberRole

data class AccountInfo(
    var session_id: String?,
    var refresh_id: String?,
    var avatar: String?,
    var member_name: String?,
    var real_name: String?,
    var gender: String?,
    var birthday_year: String?,
    var rating: String?,
    var elder_center_id: String?,
    var phone: String?,
    var member_role_id: Int?,
    var elder_center: ElderlyCenter?
) {
    /**
     * Computed on every read from member_role_id: 1, 2 and 3 give LEADER, VOLUNTEER and ELDERLY.
     * Null or any other number gives null.
     */
    val memberRole : MemberRole?
        get() = when (member_role_id) {
            1 -> {
                MemberRole.LEADER
            }
            2 -> {
                MemberRole.VOLUNTEER
            }
            3 -> {
                MemberRole.ELDERLY
            }
            else -> null
        }

    /**
     * Quotes every field, so a null session_id prints as session_id='null'.
     */
    override fun toString(): String {
        return "AccountInfo(session_id='$session_id', refresh_id='$refresh_id', avatar='$avatar', member_name='$member_name', real_name='$real_name', gender='$gender', birthday_year='$birthday_year', rating='$rating', elder_center_id='$elder_center_id', phone='$phone', member_role_id='$member_role_id', elder_center=$elder_center)"
    }
}
