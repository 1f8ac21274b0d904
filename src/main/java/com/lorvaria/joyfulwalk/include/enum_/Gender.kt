/*
 * Pairs each gender with a lowercase string value and a localized name, and finds a gender by
 * either one.
 */
package com.lorvaria.joyfulwalk.include.enum_

import android.content.Context
import com.lorvaria.joyfulwalk.R

enum class Gender(val value: String) {
    MALE("male"),
    FEMALE("female")
    ;

    fun getName(context: Context) = when (this) {
        MALE -> context.getString(R.string.registration_gender_male)
        FEMALE -> context.getString(R.string.registration_gender_female)
    }

    companion object {
        /**
         * A null name returns null, because getName never yields null and so no entry can match
         * it.
         */
        fun getGenderByName(name: String?, context: Context): Gender? {
            for (state in values()) {
                // Matching is against the current locale's text, so a name saved in another
                // language finds nothing.
                if (state.getName(context) == name) {
                    return state
                }
            }
            return null
        }

        /**
         * The value match is exact and case-sensitive; "Male" or null returns null.
         */
        fun getGenderByValue(value: String?): Gender? {
            for (state in values()) {
                if (state.value == value) {
                    return state
                }
            }
            return null
        }
    }
}
