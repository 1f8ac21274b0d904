/*
 * Fills LoginActivity's fields and clicks login. It checks the toast for each kind of failure, and
 * checks that the ids are stored and MainActivity opens after a retried success.
 */
package com.lorvaria.joyfulwalk.account

import android.view.View
import android.widget.EditText
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    /**
     * Built once, on first use, and shared by every step of a test.
     */
    private val screen by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun logIn(name: String, password: String) {
        screen.findViewById<EditText>(R.id.edit_text_id).setText(name)
        screen.findViewById<EditText>(R.id.edit_text_password).setText(password)
        // Clearing toasts first means a non-null latest toast can only come from this click.
        ShadowToast.reset()
        screen.findViewById<View>(R.id.btn_login).performClick()
    }

    @Test
    fun emptyFieldsAWrongPasswordAndAFailedReplyShowTheirMessages() {
        // Empty fields are caught before any request, so their toasts are checked at once without
        // waiting.
        logIn("", "walk5678")
        assertEquals(screen.getString(R.string.login_name_empty), ShadowToast.getTextOfLatestToast())
        logIn("walker", "")
        assertEquals(screen.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast())
        logIn("walker", "wrong")
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("wrong member name or password", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.findViewById<View>(R.id.btn_login).isEnabled)
        // A 404 reply leads to the no-network message, and the button is enabled again.
        server.answerNext("api/v1/session", 404, 1)
        logIn("walker", "walk5678")
        waitFor("the failed reply") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(screen.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.findViewById<View>(R.id.btn_login).isEnabled)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun afterARetryStoresTheIdsAndOpensMain() {
        server.answerNext("api/v1/session", 21, 1)
        logIn("walker", "walk5678")
        settle()
        // During the queued retry the button stays disabled, so a second request cannot be sent.
        assertFalse(screen.findViewById<View>(R.id.btn_login).isEnabled)
        // The retry waits on the looper clock, so each poll moves the clock 100 ms until
        // MainActivity is started.
        waitFor("MainActivity after the retry") { idleFor(100); shadowOf(screen).peekNextStartedActivity() != null }
        startedActivity(screen, MainActivity::class.java)
        val stored = UserPreference(screen)
        // The ids in MyApplication must equal the ones written to the preferences.
        assertEquals(MyApplication.sessionID to MyApplication.refreshID, stored.sessionId to stored.refreshId)
        assertTrue(MyApplication.sessionID.isNotEmpty() && screen.isFinishing)
    }
}
