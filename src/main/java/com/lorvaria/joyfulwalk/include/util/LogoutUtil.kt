/*
 * Clears the stored device token, session id and refresh id, then closes the current activity and
 * opens the login screen.
 */
package com.lorvaria.joyfulwalk.include.util

import android.app.Activity
import com.lorvaria.joyfulwalk.ui.login.LoginActivity

object LogoutUtil {
    fun logout(activity: Activity) {
        //reset all the related data here
        UserPreference(activity).deviceToken = null
        UserPreference(activity).sessionId = null
        UserPreference(activity).refreshId = null

        // The finishing activity still serves as the context for starting login.
        activity.finish()
        LoginActivity.startActivity(activity)
    }
}
