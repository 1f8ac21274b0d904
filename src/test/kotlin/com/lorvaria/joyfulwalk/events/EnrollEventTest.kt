/*
 * Tests a park's event list and holds helpers the other event tests share: signedCall calls the
 * server directly as the app does, waitRetrying steps the clock through the screens' retry delay,
 * and pullToRefresh refreshes a screen. The list screen is built straight from an Intent carrying
 * the park. Its rows are compared with the events the test server holds. The tests check the empty
 * state, a refresh after a change made on the server, opening an event, busy-code retries and
 * logout.
 */
package com.lorvaria.joyfulwalk.events

import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.rows
import com.lorvaria.joyfulwalk.assertLoggedOut
import com.lorvaria.joyfulwalk.visibleTexts

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.retrofit.service.EnrollData
import com.lorvaria.joyfulwalk.include.util.Utilities
import com.lorvaria.joyfulwalk.ui.event.EnrollEventActivity
import com.lorvaria.joyfulwalk.ui.event.EventDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Calls the server as the logged-in member, signed as the app signs its calls. */
fun <T> signedCall(call: suspend (appKey: String, timestamps: String, nonce: String, sign: String) -> T): T {
    // A fresh Utilities supplies the timestamp and nonce, and the sign is made from exactly those
    // two values; the session, if any, is passed in by the caller inside [call].
    val u = Utilities()
    val timestamps = u.timestamps
    val nonce = u.generateNonce()
    return runBlocking { call(MyApplication.APP_Key, timestamps, nonce, u.generateSign(timestamps, nonce)) }
}

/** Waits for [done] while the looper clock moves on, past the screens' 2 s retry delay once the busy answer is in. */
fun AppTest.waitRetrying(what: String, done: () -> Boolean) = waitFor(what) { idleFor(100); done() }

/** Pulls [activity]'s list down as a user would, until its refresh listener has run. */
fun AppTest.pullToRefresh(activity: Activity) {
    // autoRefresh returns false when the layout does not start a refresh, and that fails the test
    // here.
    assertTrue(activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh())
    // Nothing checks for the listener; the fixed 2000 of idle time is what lets it run.
    idleFor(2000)
}

class EnrollEventTest : AppTest() {
    /**
     * Built directly rather than from the parks tab, with the park enum as a serializable extra.
     */
    private fun openPark(park: Park) = Robolectric.buildActivity(EnrollEventActivity::class.java,
        Intent().putExtra("park", park)).setup().get()

    /**
     * Formats dates as the rows show them, in the pattern MM月d日: offset 0 is today, 7 is a week
     * ahead and -14 is two weeks back.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("MM月d日"))

    @Test
    fun listsTheParksEventsRefreshesAndOpensOne() {
        login()
        val screen = openPark(Park.FUNG_TAK_PARK)
        val list = screen.findViewById<RecyclerView>(R.id.rv_enroll)
        // Three laid-out rows mean all of Fung Tak Park's events are shown.
        waitFor("the events") { list.childCount == 3 }
        assertEquals("Fung Tak Park Events", visibleTexts(screen.findViewById(R.id.action_bar_title)).single())
        // newest first; walker has applied for today's and the past event; FT002 has two leaders
        assertEquals(listOf(
            listOf(day(7), "14:30-16:30", "Fung Tak garden discovery", "Leader:Chan Tai Man", "Co-leader:Lee Ka Yan", "Details"),
            listOf(day(0), "09:30-11:30", "Fung Tak morning walk", "Leader:Chan Tai Man", "Co-leader:-", "Enrolled", "Details"),
            listOf(day(-14), "09:30-11:30", "Fung Tak spring walk", "Leader:Chan Tai Man", "Co-leader:-", "Enrolled", "Details")),
            rows(list))

        // The walker is enrolled in FT002 on the server, so after the refresh the top row gains
        // "Enrolled".
        signedCall { key, t, n, sign -> ApiFactory.eventService.eventEnrollment(EnrollData(key, t, n, sign, MyApplication.sessionID, "FT002")) }
        pullToRefresh(screen)
        waitFor("the refreshed list") { "Enrolled" in rows(list)[0] }

        list.getChildAt(0).performClick()
        // The row click starts EventDetailActivity, with the event's code as the activityCode
        // extra.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("FT002", intent.getStringExtra("activityCode"))
    }

    @Test
    fun aParkWithoutEventsSaysSo() {
        login()
        val screen = openPark(Park.PO_KONG_VILLAGE_ROAD_PARK)
        // With no events, the empty message shows and the list is hidden.
        waitFor("the empty message") { screen.findViewById<View>(R.id.no_items_available).isShown }
        assertEquals(listOf("There are no events at the moment."), visibleTexts(screen.findViewById(R.id.no_items_available)))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_enroll).visibility)
    }

    @Test
    fun retriesOnBusyCodesAndLogsOutOnAnEndedSession() {
        login()
        // Two busy answers on the list call: right after creation the list is empty, and Morse
        // Park No. 4's two events appear only after both retries.
        server.answerNext("api/v1/activity", 23, 2)
        val screen = openPark(Park.MORSE_PARK_NO_4)
        val list = screen.findViewById<RecyclerView>(R.id.rv_enroll)
        settle()
        assertEquals(0, list.childCount)
        waitRetrying("the events after two retries") { list.childCount == 2 }

        server.forgetSessions()
        pullToRefresh(screen)
        waitFor("logout") { shadowOf(screen).peekNextStartedActivity() != null }
        assertLoggedOut(screen)
    }
}
