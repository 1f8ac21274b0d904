/*
 * Drives MainActivity's settings tab against the test server: it shows the logged-in account,
 * changes the font scale, logs out through the confirm dialog, and sends the user to login when
 * the server has dropped the session. Each test logs in first. It then opens the tab with open,
 * which selects the bottom-navigation item and returns the view of the fragment the nav host now
 * shows. The shared activity is built lazily, so it is created only after that test's login call.
 */
package com.lorvaria.joyfulwalk.account

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.include.util.Utilities
import com.lorvaria.joyfulwalk.ui.login.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingTest : AppTest() {
    /**
     * Built on first use, which in every test here comes after login(), so the activity starts
     * with a session already stored.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Selects [item] in the bottom navigation and gives the navigation time with settle(300). It
     * then goes through the nav host's child fragment manager to the primary fragment; the !!
     * calls fail the test if no fragment is shown.
     */
    private fun open(item: Int): View {
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        settle(300)
        return main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
                .childFragmentManager.primaryNavigationFragment!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * textSize is in pixels, so dividing by scaledDensity gives sp; for example, 40 px at a scaled
     * density of 2 reads as 20.
     */
    private fun View.sp(id: Int) = findViewById<TextView>(id).textSize / resources.displayMetrics.scaledDensity

    @Test
    fun showsTheAccount() {
        login()
        val setting = open(R.id.navigation_setting)
        // The fields fill in only after the account call answers, so the test waits for a
        // non-empty name before reading all four.
        waitFor("the account") { setting.text(R.id.user_name).isNotEmpty() }
        assertEquals(listOf("Wong Siu Ling", "Chuk Yuen Neighbourhood Elderly Centre", "92345678", main.getString(R.string.registration_role_elderly)),
                listOf(R.id.user_name, R.id.user_center, R.id.user_phone, R.id.user_role).map { setting.text(it) })
    }

    @Test
    fun fontButtonsStoreTheScaleAndResizeTextHereAndOnOtherScreens() {
        login()
        val setting = open(R.id.navigation_setting)
        // Each pair is a button and the fontScale it must store; the run ends on big, so scale 2
        // is what the checks after the loop see.
        for ((button, scale) in listOf(R.id.btn_big_text to 2, R.id.btn_small_text to 0, R.id.btn_mid_text to 1, R.id.btn_big_text to 2)) {
            setting.findViewById<View>(button).performClick()
            assertEquals(scale, UserPreference(main).fontScale)
            // The name is 16 sp plus 2 per scale step and the title is 19 plus 2: scale 0 gives 16
            // and 19, and scale 2 gives 20 and 23.
            assertEquals(16f + 2 * scale, setting.sp(R.id.user_name), 0.01f)
            assertEquals(19f + 2 * scale, setting.sp(R.id.action_bar_title), 0.01f)
        }
        // With scale 2 stored, another tab and a newly built MainActivity also show the 23 sp
        // title, so the stored scale reaches screens opened after the change.
        assertEquals(23f, open(R.id.navigation_parks).sp(R.id.action_bar_title), 0.01f)
        assertEquals(23f, Robolectric.buildActivity(MainActivity::class.java).setup().get()
                .findViewById<View>(R.id.nav_host_fragment).sp(R.id.action_bar_title), 0.01f)
    }

    @Test
    fun logoutAfterTheConfirmDialogEndsTheSessionAndOpensLogin() {
        login()
        // Kept before logging out so the old session can be tried against the server afterwards.
        val session = MyApplication.sessionID
        open(R.id.navigation_setting).findViewById<View>(R.id.btn_logout).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.logout_dialog_text), confirm.findViewById<TextView>(R.id.custom_dialog_content).text)
        confirm.findViewById<View>(R.id.custom_dialog_confirm).performClick()
        waitFor("LoginActivity") { shadowOf(main).peekNextStartedActivity() != null }
        startedActivity(main, LoginActivity::class.java)
        val stored = UserPreference(main)
        // Both locally stored ids must be cleared.
        assertEquals(listOf(null, null), listOf(stored.sessionId, stored.refreshId))
        val u = Utilities()
        val t = u.timestamps
        val n = u.generateNonce()
        // The call is signed as the app signs its calls, with a timestamp, a nonce and a sign made
        // from both, and it carries the old session; the server must answer 101.
        val answer = runBlocking { ApiFactory.accountService.getAccountInfo(MyApplication.APP_Key, t, n, u.generateSign(t, n), session).body()!! }
        assertEquals("the server session is over", 101, answer.code)
    }

    @Test
    fun aSessionTheServerNoLongerKnowsLogsOutToLogin() {
        login()
        // The server drops the session while the app still holds it; just opening the settings tab
        // must then start LoginActivity and clear the stored session id.
        server.forgetSessions()
        open(R.id.navigation_setting)
        waitFor("LoginActivity") { shadowOf(main).peekNextStartedActivity() != null }
        startedActivity(main, LoginActivity::class.java)
        assertEquals(null, UserPreference(main).sessionId)
    }
}
