/*
 * Fills RegistrationActivity's fields and pickers and clicks register. It checks each validation
 * message, the pickers and the info dialog, a success after a retry that closes the screen, and
 * the server's message for a taken name.
 */
package com.lorvaria.joyfulwalk.account

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.ui.registration.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The view under [root] showing exactly [text]. */
fun viewWithText(root: View, text: String): View? = when {
    // Matches only a TextView whose whole text equals text.
    root is TextView && root.text.toString() == text -> root
    // Children are searched depth-first, and the first match wins; null when none matches.
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
    else -> null
}

class RegistrationTest : AppTest() {
    /**
     * Built once, on first use, and shared by every step of a test.
     */
    private val screen by lazy { Robolectric.buildActivity(RegistrationActivity::class.java).setup().get() }
    private fun field(id: Int) = screen.findViewById<EditText>(id)
    private fun fill(vararg pairs: Pair<Int, String>) = pairs.forEach { (id, text) -> field(id).setText(text) }

    /** Opens the picker of [id] and submits [item]. */
    private fun pick(id: Int, item: String) {
        field(id).performClick()
        // The picker is the latest dialog; its decor view holds both the items and the Confirm
        // button.
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // The !! fails the test if the picker shows no item with that exact text.
        viewWithText(picker, item)!!.performClick()
        viewWithText(picker, "Confirm")!!.performClick()
    }

    private fun register(): String? {
        // Clearing toasts first makes the return value the toast from this click, or null if none
        // showed.
        ShadowToast.reset()
        screen.findViewById<View>(R.id.btn_registration).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun eachInvalidFieldShowsItsMessageAndSendsNothing() {
        // The checks run in order, so each fill clears one error and shows the next: name, then
        // password, then mismatch, then birth year.
        assertEquals(screen.getString(R.string.login_name_empty), register())
        fill(R.id.edit_text_login_name to "newbie")
        assertEquals(screen.getString(R.string.password_empty), register())
        fill(R.id.edit_text_password to "pw1", R.id.edit_text_confirm_password to "pw2")
        assertEquals(screen.getString(R.string.password_does_not_match), register())
        fill(R.id.edit_text_confirm_password to "pw1")
        // An empty year, 1899 and 3000 are all refused; 1900 is accepted in the test below. The
        // year is used as the assertion message.
        for (year in listOf("", "1899", "3000")) {
            fill(R.id.edit_text_birth_year to year)
            assertEquals(year, screen.getString(R.string.birthday_year_invalid), register())
        }
        // A refused form sends nothing, so the button stays enabled.
        assertTrue(screen.findViewById<View>(R.id.btn_registration).isEnabled)
    }

    @Test
    fun pickersFillTheirFieldsAndTheNoneCentreLeavesItBlank() {
        pick(R.id.text_gender, "Female")
        pick(R.id.text_center, "Chuk Yuen Centre")
        pick(R.id.text_role, "Volunteer")
        assertEquals(listOf("Female", "Chuk Yuen Centre", "Volunteer"),
                listOf(R.id.text_gender, R.id.text_center, R.id.text_role).map { field(it).text.toString() })
        field(R.id.text_gender).performClick()
        // Confirming a reopened picker without picking keeps the current choice.
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "Confirm")!!.performClick()
        assertEquals("reopened, a picker starts on the current choice", "Female", field(R.id.text_gender).text.toString())
        pick(R.id.text_center, "None")
        // Choosing None leaves the centre field blank.
        assertEquals("", field(R.id.text_center).text.toString())

        screen.findViewById<View>(R.id.iv_role).performClick()
        val info = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.registration_role_dialog_content),
                info.findViewById<TextView>(R.id.custom_dialog_content).text.toString())
        info.findViewById<View>(R.id.custom_dialog_confirm).performClick()
        // The info dialog closes on its confirm button.
        assertFalse(info.isShowing)
    }

    @Test
    fun registersTheMemberAfterARetryAndTheSuccessDialogClosesTheScreen() {
        fill(R.id.edit_text_login_name to "newbie", R.id.edit_text_password to "pw1", R.id.edit_text_confirm_password to "pw1",
                R.id.edit_text_name to "Au Yeung", R.id.edit_text_phone to "98765432", R.id.edit_text_birth_year to "1900")
        pick(R.id.text_gender, "Female")
        pick(R.id.text_center, "Chuk Yuen Centre")
        pick(R.id.text_role, "Volunteer")
        // The server answers code 23 on the member path, which makes the screen retry.
        server.answerNext("api/v1/member", 23, 1)
        register()
        settle()
        assertFalse(screen.findViewById<View>(R.id.btn_registration).isEnabled)
        // The retry waits on the looper clock, so each poll moves it 100 ms until the success
        // dialog appears.
        waitFor("the success dialog after the retry") { idleFor(100); ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.custom_dialog_title) != null }
        val done = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.registration_success_dialog_title),
                done.findViewById<TextView>(R.id.custom_dialog_title).text.toString())
        done.findViewById<View>(R.id.custom_dialog_confirm).performClick()
        // Confirming the success dialog finishes the registration screen.
        assertTrue(screen.isFinishing)

        login("newbie", "pw1")
        val info = valueOf(AccountViewModel().getAccountInfo()).data.body()!!.data!![0]
        // The stored account shows how the form's choices are sent. Female becomes female, and
        // Chuk Yuen Centre becomes the centre id "2", the server's second centre. Volunteer
        // becomes role 2.
        assertEquals(listOf("Au Yeung", "98765432", "female", "1900", "2", 2),
                listOf(info.real_name, info.phone, info.gender, info.birthday_year, info.elder_center_id, info.member_role_id))
    }

    @Test
    fun aTakenNameShowsTheServersMessage() {
        // The server already has a member named walker, so its own message comes back as a toast.
        fill(R.id.edit_text_login_name to "walker", R.id.edit_text_password to "pw1", R.id.edit_text_confirm_password to "pw1",
                R.id.edit_text_birth_year to "1950")
        register()
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("the member name walker is already taken", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.findViewById<View>(R.id.btn_registration).isEnabled)
    }
}
