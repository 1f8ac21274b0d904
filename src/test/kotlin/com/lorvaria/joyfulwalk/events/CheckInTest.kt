/*
 * Covers check-in for the event FT001 from both sides: a member shows a QR code and confirms once
 * signed in, and a leader lists the members and signs them in by name or by scan. Helpers open
 * each screen the way a user does, from the event screen through startedActivity, and dialogTexts
 * reads the visible texts of the newest dialog. Several tests queue busy codes on the test server
 * with answerNext to check that the screens retry. They then call forgetSessions to check that the
 * screens log out.
 */
package com.lorvaria.joyfulwalk.events

import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.rows
import com.lorvaria.joyfulwalk.assertLoggedOut
import com.lorvaria.joyfulwalk.visibleTexts

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.retrofit.service.TakeAttendanceData
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.lorvaria.joyfulwalk.ui.event.EventLeaderAttendanceActivity
import com.lorvaria.joyfulwalk.ui.event.EventQRCodeActivity
import com.lorvaria.joyfulwalk.ui.event.ScanQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "h2000dp")   // room for every member's row
class CheckInTest : AppTest() {
    /** walker's check-in screen for today's FT001, opened from the event as a member does. */
    private fun openQrCode(): EventQRCodeActivity {
        val event = openEvent("FT001")
        // On the day, an event the member has applied for shows the status button as "Check in",
        // and clicking it starts the QR screen.
        event.findViewById<View>(R.id.btn_event_status).performClick()
        return startedActivity(event, EventQRCodeActivity::class.java)
    }

    /** leader's attendance screen for FT001, opened from the event, once its members have loaded. */
    private fun openAttendance(): Pair<EventLeaderAttendanceActivity, RecyclerView> {
        // Only a leader sees the attendance button on the event screen, so this helper logs in as
        // one.
        login("leader", "walk1234")
        val event = openEvent("FT001")
        event.findViewById<View>(R.id.btn_leader_attendance).performClick()
        val screen = startedActivity(event, EventLeaderAttendanceActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_leader_attendance_member_list)
        // childCount counts only rows that are laid out, so waiting for 3 relies on the tall
        // screen from the class's qualifier.
        waitFor("the members") { list.childCount == 3 }
        return screen to list
    }

    /**
     * With no dialog yet, the result is an empty list, so the "in" checks built on it keep waiting
     * instead of failing.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.let { visibleTexts(it.window!!.decorView) }.orEmpty()

    @Test
    fun memberShowsTheQrCodeAndFinishesOnceALeaderHasSignedThemIn() {
        login("leader", "walk1234")
        // The leader's session id is kept so that, after the member logs in, the test can still
        // sign the member in on the server as the leader.
        val leaderSession = MyApplication.sessionID
        login()
        val screen = openQrCode()
        // The test reads the shown bitmap's pixels and decodes them with ZXing, so the check is on
        // the image itself.
        val bitmap = (screen.findViewById<ImageView>(R.id.qr_code_image).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        // The text is the activity code and a member id joined by a dash; 2 is the walker's id,
        // the same memberId that EventDetailTest sees in the intent.
        assertEquals("FT001-2", decoded.text)
        assertEquals(listOf("Check-in QR Code", "Fung Tak morning walk", "Participant:Wong Siu Ling", "I have checked in"),
            visibleTexts(screen.window.decorView))

        screen.findViewById<View>(R.id.btn_finish_attendance).performClick()
        // Before any leader sign-in, the server refuses and its message appears as a toast, while
        // the screen stays open.
        waitFor("the server's message") { ShadowToast.getTextOfLatestToast()?.startsWith("a leader has not signed you in yet") == true }
        assertFalse(screen.isFinishing)

        // The leader signs the walker in directly on the server, so the next press of the finish
        // button closes the screen.
        signedCall { key, t, n, sign -> ApiFactory.eventService.leaderTakeAttendance(TakeAttendanceData(key, t, n, sign, leaderSession, "FT001-2")) }
        screen.findViewById<View>(R.id.btn_finish_attendance).performClick()
        waitFor("the screen to close") { screen.isFinishing }
    }

    @Test
    fun finishingRetriesOnBusyCodesAndLogsOutOnAnEndedSession() {
        login()
        val screen = openQrCode()
        // The confirm call's next answer carries busy code 21, once.
        server.answerNext("api/v1/activity/member/sign/confirm", 21, 1)
        screen.findViewById<View>(R.id.btn_finish_attendance).performClick()
        settle()
        // Right after the press, no toast has appeared: the busy answer is not shown but is
        // retried after the delay.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // Once the clock passes the retry delay, the retry gets the real refusal.
        waitRetrying("the server's answer after a retry") { ShadowToast.getTextOfLatestToast()?.startsWith("a leader has not") == true }

        // With the session gone on the server, pressing finish must end in logout.
        server.forgetSessions()
        screen.findViewById<View>(R.id.btn_finish_attendance).performClick()
        waitFor("logout") { shadowOf(screen).peekNextStartedActivity() != null }
        assertLoggedOut(screen)
    }

    @Test
    fun leaderListsTheMembersAndSignsOneInByName() {
        val (screen, list) = openAttendance()
        // Each row's visible texts; only Ho Mei Kuen starts checked in, so the count reads 1 / 3.
        assertEquals(listOf(listOf("Wong Siu Ling", "Elderly member"), listOf("Lee Ka Yan", "Volunteer"),
            listOf("Ho Mei Kuen", "Elderly member", "Checked in")), rows(list))
        assertEquals("Checked in: 1 / 3", screen.text(R.id.leader_attendance_member_list_number))

        screen.findViewById<View>(R.id.tv_manually_user_name).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The picker's texts list its buttons and title before the member names.
        assertEquals(listOf("Cancel", "Member name", "Confirm", "Wong Siu Ling", "Lee Ka Yan", "Ho Mei Kuen"), dialogTexts())
        clickText(picker, "Lee Ka Yan")
        clickText(picker, "Confirm")
        assertEquals("Lee Ka Yan", screen.text(R.id.tv_manually_user_name))
        screen.findViewById<View>(R.id.btn_confirm_manually_attendance).performClick()
        // A second dialog asks Yes or No before the sign-in call is made.
        clickText(ShadowDialog.getLatestDialog(), "Yes")
        waitFor("the sign-in") { "Lee Ka Yan has checked in" in dialogTexts().joinToString() }
        waitFor("the list") { screen.text(R.id.leader_attendance_member_list_number) == "Checked in: 2 / 3" }
        // Row 1 is Lee Ka Yan's, which now carries the checked-in mark.
        assertEquals(listOf("Lee Ka Yan", "Volunteer", "Checked in"), rows(list)[1])

        // signing in again: the server's refusal in the same dialog
        screen.findViewById<View>(R.id.btn_confirm_manually_attendance).performClick()
        // The picked name is still in the field, so this signs in the same member again.
        clickText(ShadowDialog.getLatestDialog(), "Yes")
        waitFor("the refusal") { "Lee Ka Yan has already checked in" in dialogTexts().joinToString() }
    }

    @Test
    fun attendanceRetriesOnBusyCodesAndLogsOutOnAnEndedSession() {
        val (screen, list) = openAttendance()
        // The walker is signed in on the server behind the screen, so a refresh should move the
        // count to 2 / 3.
        signedCall { key, t, n, sign -> ApiFactory.eventService.leaderTakeAttendance(TakeAttendanceData(key, t, n, sign, MyApplication.sessionID, "FT001-2")) }
        // The refresh meets busy code 22 once, so right after it the count is unchanged and
        // reaches 2 / 3 only after the retry.
        server.answerNext("api/v1/activity/member/sign", 22, 1)
        pullToRefresh(screen)
        settle()
        assertEquals("Checked in: 1 / 3", screen.text(R.id.leader_attendance_member_list_number))
        waitRetrying("the list after a retry") { screen.text(R.id.leader_attendance_member_list_number) == "Checked in: 2 / 3" }

        screen.findViewById<View>(R.id.tv_manually_user_name).performClick()
        clickText(ShadowDialog.getLatestDialog(), "Lee Ka Yan")
        clickText(ShadowDialog.getLatestDialog(), "Confirm")
        // Busy code 21 on the manual sign-in: no dialog names Lee Ka Yan until the retry succeeds
        // and the count reaches 3 / 3.
        server.answerNext("api/v1/activity/member/sign", 21, 1)
        screen.findViewById<View>(R.id.btn_confirm_manually_attendance).performClick()
        clickText(ShadowDialog.getLatestDialog(), "Yes")
        settle()
        assertFalse("Lee Ka Yan" in dialogTexts().joinToString())
        waitRetrying("the sign-in after a retry") { "Lee Ka Yan has checked in" in dialogTexts().joinToString() }
        waitFor("the list") { screen.text(R.id.leader_attendance_member_list_number) == "Checked in: 3 / 3" }

        // Once the server has forgotten the session, a refresh must lead to logout.
        server.forgetSessions()
        pullToRefresh(screen)
        waitFor("logout") { shadowOf(screen).peekNextStartedActivity() != null }
        assertLoggedOut(screen)
    }

    /** Hands [text] to the scanner as if its camera had decoded it, through the callback the screen registered. */
    private fun scan(screen: ScanQRCodeActivity, text: String) {
        val view = screen.findViewById<DecoratedBarcodeView>(R.id.decorated_bar_code_view).barcodeView
        // The screen's decode callback sits in BarcodeView's private callback field; reflection
        // reads it so that a result can be fed in without a camera.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
        // The test supplies only the decoded text and the QR format, with no raw bytes, points or
        // source image.
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
    }

    private fun openScanner(): ScanQRCodeActivity {
        val (attendance, _) = openAttendance()
        // The camera permission is granted before the click, so the scanner screen opens with it
        // already held.
        shadowOf(attendance.application).grantPermissions(Manifest.permission.CAMERA)
        attendance.findViewById<View>(R.id.btn_scan_qr).performClick()
        return startedActivity(attendance, ScanQRCodeActivity::class.java)
    }

    @Test
    fun scanningSignsInAMemberOfThisEventOnly() {
        val screen = openScanner()
        val before = ShadowDialog.getLatestDialog()
        scan(screen, "MP001-2")
        settle()
        // A code for another event, MP001, brings no new dialog: the latest dialog is still the
        // same object.
        assertSame(before, ShadowDialog.getLatestDialog())

        scan(screen, "FT001-2")
        // Scanning the walker's FT001 code signs them in and shows the result in a dialog that
        // stays open.
        waitFor("the sign-in") { "Wong Siu Ling has checked in" in dialogTexts().joinToString() }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun scanningGoesOnAfterAFailedReplyOrOneWithNoMessage() {
        val screen = openScanner()
        // Counts CameraPreview's logged resume() calls; a rise marks the scanner starting again.
        fun resumes() = ShadowLog.getLogsForTag("CameraPreview").count { it.msg == "resume()" }
        // Each code is queued once for the sign-in call, and the preview must resume after each
        // one, seen as the count rising above its value before the scan.
        for (code in listOf(404, 7)) {
            server.answerNext("api/v1/activity/member/sign", code, 1)
            val before = resumes()
            scan(screen, "FT001-2")
            waitFor("scanning again after $code") { resumes() > before }
        }
    }

    @Test
    fun scanningRetriesOnBusyCodesAndLogsOutOnAnEndedSession() {
        val screen = openScanner()
        // Busy code 23 on the scan's sign-in: right after the scan no CustomAlertDialog shows, and
        // only the retry signs in FT001-3's member.
        server.answerNext("api/v1/activity/member/sign", 23, 1)
        scan(screen, "FT001-3")
        settle()
        assertFalse(ShadowDialog.getLatestDialog() is CustomAlertDialog)
        waitRetrying("the sign-in after a retry") { "Lee Ka Yan has checked in" in dialogTexts().joinToString() }

        // After the server forgets the session, the next scan must end in logout.
        server.forgetSessions()
        scan(screen, "FT001-2")
        waitFor("logout") { shadowOf(screen).peekNextStartedActivity() != null }
        assertLoggedOut(screen)
    }
}
