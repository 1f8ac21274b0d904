/*
 * Maps the three member roles to IDs 1 to 3 and to localized names, with lookups by name or by ID
 * that return null when nothing matches.
 */
package com.lorvaria.joyfulwalk.include.enum_

import android.content.Context
import com.lorvaria.joyfulwalk.R

enum class MemberRole(val id: Int) {
    LEADER (1),
    VOLUNTEER (2),
    ELDERLY (3)
    ;

    fun getName(context: Context) = when (this) {
        LEADER -> context.getString(R.string.registration_role_leader)
        VOLUNTEER -> context.getString(R.string.registration_role_volunteer)
        ELDERLY -> context.getString(R.string.registration_role_elderly)
    }

    companion object {
        /**
         * The match against the localized string is exact and case-sensitive; a name with a
         * trailing space returns null.
         */
        fun getMemberRoleByName(name: String, context: Context): MemberRole? {
            for (state in MemberRole.values()) {
                if (state.getName(context) == name) {
                    return state
                }
            }
            return null
        }

        /**
         * An ID outside 1 to 3, such as 0, returns null.
         */
        fun getMemberRoleById(id: Int): MemberRole? {
            for (state in MemberRole.values()) {
                if (state.id == id) {
                    return state
                }
            }
            return null
        }
    }
}
