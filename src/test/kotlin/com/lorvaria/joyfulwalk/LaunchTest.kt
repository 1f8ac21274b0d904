/*
 * Builds LaunchActivity under Robolectric with different stored state and server replies, then
 * checks which activity it started. login() writes the ids to UserPreference, and LaunchActivity
 * reads them from there.
 */
package com.lorvaria.joyfulwalk

import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.ui.launch.LaunchActivity
import com.lorvaria.joyfulwalk.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTest() {
    @Test
    fun withNothingStoredOpensLogin() {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        startedActivity(launch, LoginActivity::class.java)
        // With no stored refresh id the login screen opens at once, and the test expects the
        // launcher to be finishing.
        assertTrue(launch.isFinishing)
    }

    @Test
    fun withAStoredSessionRefreshesItAndOpensMain() {
        login()
        val oldRefresh = MyApplication.refreshID
        // Clearing the in-memory ids shows that LaunchActivity reloads them from the preferences.
        MyApplication.sessionID = ""
        MyApplication.refreshID = ""
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("MainActivity") { shadowOf(launch).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
        // A successful refresh stores a new refresh id, so it differs from the one login() kept.
        assertNotEquals(oldRefresh, MyApplication.refreshID)
        assertTrue(MyApplication.sessionID.isNotEmpty())
    }

    @Test
    fun retriesAfterTwoSecondsOnCodes21To23() {
        login()
        server.answerNext("api/v1/session", 22, 1)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // settle waits in real time but leaves the looper clock alone. The retry queued for 2000
        // ms has not run yet, so nothing has started.
        settle()
        assertEquals(null, shadowOf(launch).peekNextStartedActivity())
        // Moving the clock 2000 ms runs the queued retry, which then gets a normal reply.
        idleFor(2000)
        waitFor("MainActivity after the retry") { shadowOf(launch).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(launch).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUnknownRefreshIdLogsOut() {
        login()
        val stored = UserPreference(RuntimeEnvironment.getApplication())
        stored.deviceToken = "token of this install"
        // The server no longer knows the stored refresh id, which leads to the logout branch.
        server.forgetSessions()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("LoginActivity") { shadowOf(launch).peekNextStartedActivity() != null }
        assertLoggedOut(launch)
        // Logging out is expected to clear all three stored values, including the device token set
        // above.
        assertEquals(listOf(null, null, null), listOf(stored.sessionId, stored.refreshId, stored.deviceToken))
    }
}
