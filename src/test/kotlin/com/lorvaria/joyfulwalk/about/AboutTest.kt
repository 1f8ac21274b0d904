/*
 * Drives the About tab of MainActivity without logging in. It checks the tab's texts, then the two
 * statement screens and the licence list, each opened by a button and closed with its back button.
 */
package com.lorvaria.joyfulwalk.about

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.ui.about.StatementActivity
import com.lorvaria.joyfulwalk.ui.about.ThirdPartyLicenseActivity
import com.lorvaria.joyfulwalk.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AboutTest : AppTest() {
    @Test
    fun aboutTabShowsTheVersionAndOpensStatementsAndLicences() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_about).performClick()
        // Runs the fragment transaction that the tab click queued, so the About fragment is in the
        // view tree.
        shadowOf(Looper.getMainLooper()).idle()
        val tab = main.findViewById<View>(R.id.nav_host_fragment)
        // visibleTexts walks the tree depth-first, so this list is in layout order and any extra
        // or missing text fails the test.
        assertEquals(listOf("About", "Plan Introduction", "Terms and Conditions", "Third-party Libraries", "version : 1.0.4"), visibleTexts(tab))
        val image = tab.findViewById<ImageView>(R.id.launch_screen)
        // The image is loaded asynchronously, so the test polls until a drawable is set.
        waitFor("the launch image") { image.drawable != null }

        // Each button id is paired with the string resources its statement screen shows, in order.
        for ((button, texts) in listOf(
                R.id.btn_plan_introduction to listOf(R.string.plan_title, R.string.plan_introduction_title, R.string.plan_introduction),
                R.id.btn_terms_and_condition to listOf(R.string.terms_and_condition, R.string.license_title, R.string.license_content))) {
            tab.findViewById<View>(button).performClick()
            // startedActivity takes the next started intent, so each iteration reads the intent
            // from its own click.
            val statement = startedActivity(main, StatementActivity::class.java)
            assertEquals(texts.map { main.getString(it) }, visibleTexts(statement.window.decorView))
            statement.findViewById<View>(R.id.btn_back).performClick()
            assertTrue(statement.isFinishing)
        }

        tab.findViewById<View>(R.id.btn_third_party_libraries).performClick()
        val licences = startedActivity(main, ThirdPartyLicenseActivity::class.java)
        assertEquals("Third-party Libraries", visibleTexts(licences.window.decorView)[0])
        val names = main.resources.getStringArray(R.array.third_party_library)
        val kinds = main.resources.getStringArray(R.array.third_party_license)
        val rv = licences.findViewById<RecyclerView>(R.id.rv_third_party_license)
        val rows = names.indices.map { i ->
            rv.scrollToPosition(i)
            idleFor(50)
            visibleTexts(rv.findViewHolderForAdapterPosition(i)!!.itemView)
        }
        // The rows pair each name with the licence at the same index; zip stops at the shorter
        // array.
        assertEquals(names.zip(kinds) { n, k -> listOf(n, k) }, rows)
        licences.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(licences.isFinishing)
    }

    @Test
    fun statementWithoutATypeClosesAtOnce() {
        val app = RuntimeEnvironment.getApplication()
        // The intent has no extras, and the screen is expected to finish in its own setup.
        val statement = Robolectric.buildActivity(StatementActivity::class.java, Intent(app, StatementActivity::class.java)).setup().get()
        assertTrue(statement.isFinishing)
    }
}
