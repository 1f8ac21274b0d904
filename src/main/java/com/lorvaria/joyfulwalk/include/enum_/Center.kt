/*
 * Lists the registration centers with numeric IDs, NONE among them with ID 99, and converts a
 * center to and from its localized name or its ID.
 */
package com.lorvaria.joyfulwalk.include.enum_

import android.content.Context
import com.lorvaria.joyfulwalk.R

enum class Center(val id: Int) {
    WONG_TAI_SIN_CENTER (1),
    CHUK_YUEN_CENTER (2),
    KINDLY_LIGHT_CHURCH_CENTER (3),
    NONE(99)
    ;

    fun getName(context: Context) = when (this) {
        WONG_TAI_SIN_CENTER -> context.getString(R.string.registration_wong_tai_sin_center)
        CHUK_YUEN_CENTER -> context.getString(R.string.registration_chuk_yuen_center)
        KINDLY_LIGHT_CHURCH_CENTER -> context.getString(R.string.registration_kindly_light_church_center)
        NONE -> context.getString(R.string.registration_none_center)
    }

    companion object {
        /**
         * Matching uses the name in the current locale, so a name saved under another language, or
         * any text that matches no entry, yields null.
         */
        fun getCenterByName(name: String, context: Context): Center? {
            for (state in Center.values()) {
                if (state.getName(context) == name) {
                    return state
                }
            }
            return null
        }


        /**
         * Any ID other than 1, 2, 3 or 99 returns null.
         */
        fun getCenterById(id: Int): Center? {
            for (state in Center.values()) {
                if (state.id == id) {
                    return state
                }
            }
            return null
        }
    }
}
