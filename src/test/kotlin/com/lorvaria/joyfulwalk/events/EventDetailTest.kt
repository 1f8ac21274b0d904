/*
 * Tests the event detail screen and holds helpers shared by the event tests: Activity.text,
 * clickText to press a dialog view by its text, and openEvent, which builds the screen for an
 * activity code and waits until that code is shown. The tests check an event's fields, image URL
 * and star rating. They map member status and day to EventStatus through JSON parsed by Gson. They
 * follow the status button to the screen each status leads to, and they check loading and
 * enrolment against busy codes, a refusal and an ended session.
 */
package com.lorvaria.joyfulwalk.events

import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.assertLoggedOut
import com.lorvaria.joyfulwalk.visibleTexts

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.lorvaria.joyfulwalk.include.enum_.EventStatus
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.retrofit.model.Event
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.lorvaria.joyfulwalk.ui.event.EventDetailActivity
import com.lorvaria.joyfulwalk.ui.event.EventExperienceActivity
import com.lorvaria.joyfulwalk.ui.event.EventLeaderAttendanceActivity
import com.lorvaria.joyfulwalk.ui.event.EventQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Clicks the view of [dialog] that shows [text]. */
fun clickText(dialog: Dialog, text: String) {
    // Searches depth-first from the given view: a TextView whose text equals [text] matches, a
    // ViewGroup's children are searched in order and the first match wins, and any other view
    // gives null; in a No/Yes dialog, "Yes" finds the Yes button.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    (find(dialog.window!!.decorView) ?: throw AssertionError("no \"$text\" in the dialog")).performClick()
}

/** The event screen of [code], once its event has loaded. */
fun AppTest.openEvent(code: String): EventDetailActivity {
    val screen = Robolectric.buildActivity(EventDetailActivity::class.java, Intent().putExtra("activityCode", code)).setup().get()
    // The code field is empty until the event has loaded, as the retry test shows, so seeing
    // [code] there marks the load as done.
    waitFor("event $code") { screen.text(R.id.event_detail_code) == code }
    return screen
}

class EventDetailTest : AppTest() {
    @Test
    fun showsTheEventAndEnrolsAfterConfirming() {
        login()
        val screen = openEvent("FT002")
        // LocalDate.toString gives ISO dates: the event is a week ahead and the deadline five days
        // ahead, and the two leaders are joined with 、.
        val date = LocalDate.now().plusDays(7).toString()
        assertEquals(listOf("Fung Tak garden discovery", "FT002", date, "14:30-16:30", LocalDate.now().plusDays(5).toString(),
            "15", "Chan Tai Man、Lee Ka Yan", "Fung Tak Park"),
            listOf(R.id.event_detail_title, R.id.event_detail_code, R.id.event_detail_date, R.id.event_detail_apm, R.id.event_info_deadline,
                R.id.event_info_quota, R.id.event_info_leader, R.id.event_info_place).map { screen.text(it) })
        // Glide keeps its request target in the view's tag; reflection reads the private model
        // field to get the URL that was requested, which must be the server's images/event.png.
        val image = screen.findViewById<ImageView>(R.id.event_detail_image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertEquals(server.baseUrl() + "images/event.png",
            image.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(image))
        // A star counts as lit when its colour filter equals a SRC_ATOP filter of
        // foot_print_yellow; the rating expected is three of five.
        val lit = listOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5).map {
            screen.findViewById<ImageView>(it).colorFilter ==
                PorterDuffColorFilter(ContextCompat.getColor(screen, R.color.foot_print_yellow), PorterDuff.Mode.SRC_ATOP)
        }
        assertEquals(listOf(true, true, true, false, false), lit)

        val button = screen.findViewById<TextView>(R.id.btn_event_status)
        assertEquals("Enrol now", button.text.toString())
        // Members do not see the leader attendance button.
        assertFalse(screen.findViewById<View>(R.id.btn_leader_attendance).isShown)
        button.performClick()
        // The cast fails the test unless the confirm dialog is the app's CustomAlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as CustomAlertDialog
        assertEquals(listOf("Enrol in event", "Do you want to enrol in this walking event?", "No", "Yes"), visibleTexts(dialog.window!!.decorView))
        clickText(dialog, "Yes")
        waitFor("enrolled") { button.text.toString() == "You have enrolled" }
        // Once enrolled, the button is disabled, as on the later-day event MP001.
        assertFalse(button.isEnabled)
    }

    @Test
    fun statusFollowsTheMemberAndTheDay() {
        // Only member.status and isToday are given; status 0 is not enrolled, 1 is enrolled or, on
        // the day, check-in, 2 is checked in, and status 3 or no member gives null.
        fun status(json: String) = Gson().fromJson(json, Event::class.java).getEventStatus()
        assertEquals(EventStatus.NOT_ENROLLED, status("""{"member": {"status": 0}, "isToday": true}"""))
        assertEquals(EventStatus.ENROLLED, status("""{"member": {"status": 1}, "isToday": false}"""))
        assertEquals(EventStatus.CHECK_IN, status("""{"member": {"status": 1}, "isToday": true}"""))
        assertEquals(EventStatus.CHECKED_IN, status("""{"member": {"status": 2}, "isToday": false}"""))
        assertNull(status("""{"member": {"status": 3}}"""))
        assertNull(status("""{"isToday": true}"""))
    }

    @Test
    fun theStatusButtonLeadsByStatusAndLeadersTakeAttendance() {
        login()
        // applied for a later day: no action
        var screen = openEvent("MP001")
        var button = screen.findViewById<TextView>(R.id.btn_event_status)
        assertEquals("You have enrolled", button.text.toString())
        assertFalse(button.isEnabled)
        // applied, on the day: check in with the QR code
        screen = openEvent("FT001")
        button = screen.findViewById(R.id.btn_event_status)
        assertEquals("Check in", button.text.toString())
        button.performClick()
        // nextStartedActivity removes the intent it returns, so each later check sees only the
        // start that follows.
        var intent = shadowOf(screen).nextStartedActivity
        assertEquals(EventQRCodeActivity::class.java.name, intent.component!!.className)
        // The QR screen gets the code, title, member name and member id as extras.
        assertEquals(listOf("FT001", "Fung Tak morning walk", "Wong Siu Ling", 2), listOf(intent.getStringExtra("activityCode"),
            intent.getStringExtra("eventTitle"), intent.getStringExtra("memberName"), intent.getIntExtra("memberId", 0)))
        // checked in: enter the checkpoints
        screen = openEvent("MP002")
        assertEquals("Start the walk", screen.text(R.id.btn_event_status))
        screen.findViewById<View>(R.id.btn_event_status).performClick()
        intent = shadowOf(screen).nextStartedActivity
        assertEquals(EventExperienceActivity::class.java.name, intent.component!!.className)
        // The checkpoint screen gets the event's park and its code.
        assertEquals(listOf(Park.MORSE_PARK_NO_4, "MP002"), listOf(intent.getSerializableExtra("park"), intent.getStringExtra("activityCode")))
        assertFalse(screen.findViewById<View>(R.id.btn_leader_attendance).isShown)

        // As leader, FT002 also leads to the checkpoints, and only now is the attendance button
        // shown.
        login("leader", "walk1234")
        screen = openEvent("FT002")
        assertEquals("Start the walk", screen.text(R.id.btn_event_status))
        screen.findViewById<View>(R.id.btn_event_status).performClick()
        assertEquals(EventExperienceActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.findViewById<View>(R.id.btn_leader_attendance).isShown)
        screen.findViewById<View>(R.id.btn_leader_attendance).performClick()
        intent = shadowOf(screen).nextStartedActivity
        assertEquals(EventLeaderAttendanceActivity::class.java.name, intent.component!!.className)
        assertEquals("FT002", intent.getStringExtra("activityCode"))
    }

    @Test
    fun loadingRetriesOnBusyCodesAndLogsOutOnAnEndedSession() {
        login()
        // Busy code 21 on the first load: the code field stays empty and fills only after the
        // retry.
        server.answerNext("api/v1/activity/FT002", 21, 1)
        val screen = Robolectric.buildActivity(EventDetailActivity::class.java, Intent().putExtra("activityCode", "FT002")).setup().get()
        settle()
        assertEquals("", screen.text(R.id.event_detail_code))
        waitRetrying("the event after a retry") { screen.text(R.id.event_detail_code) == "FT002" }

        server.forgetSessions()
        pullToRefresh(screen)
        waitFor("logout") { shadowOf(screen).peekNextStartedActivity() != null }
        assertLoggedOut(screen)
    }

    @Test
    fun enrolmentRetriesOnBusyCodesShowsARefusalAndLogsOutOnAnEndedSession() {
        // grace is a user who is not yet enrolled in MP001, so its button starts as "Enrol now".
        login("grace", "grace1234")
        var screen = openEvent("MP001")
        // Busy code 22 on enrolment: the button is unchanged right after the confirm and changes
        // only after the retry.
        server.answerNext("api/v1/activity/member/enroll", 22, 1)
        screen.findViewById<View>(R.id.btn_event_status).performClick()
        clickText(ShadowDialog.getLatestDialog(), "Yes")
        settle()
        assertEquals("Enrol now", screen.text(R.id.btn_event_status))
        waitRetrying("enrolled after a retry") { screen.text(R.id.btn_event_status) == "You have enrolled" }

        screen = openEvent("MP002")   // its applications closed ten days ago
        screen.findViewById<View>(R.id.btn_event_status).performClick()
        clickText(ShadowDialog.getLatestDialog(), "Yes")
        // The server's refusal appears as a toast, and the button still offers enrolment.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("applications for this event closed") == true }
        assertEquals("Enrol now", screen.text(R.id.btn_event_status))

        // With the session gone on the server, the same enrol attempt must end in logout.
        server.forgetSessions()
        screen.findViewById<View>(R.id.btn_event_status).performClick()
        clickText(ShadowDialog.getLatestDialog(), "Yes")
        waitFor("logout") { shadowOf(screen).peekNextStartedActivity() != null }
        assertLoggedOut(screen)
    }
}
