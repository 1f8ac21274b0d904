/*
 * Checks the parks screen inside the main activity after login. It reaches the single
 * ParksFragment through the navigation host and checks its three tab titles. It selects a tab to
 * move the ViewPager, then clicks that page's collapsible sections in turn and checks that at most
 * one section and its arrow are open at a time. It also checks that the enroll and experience
 * buttons start their screens with the park attached. A second test recreates the activity and
 * checks that a resumed page comes back.
 */
package com.lorvaria.joyfulwalk.events

import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.visibleTexts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.ui.event.EnrollEventActivity
import com.lorvaria.joyfulwalk.ui.event.EventExperienceActivity
import com.lorvaria.joyfulwalk.ui.parks.ParkInfoFragment
import com.lorvaria.joyfulwalk.ui.parks.ParksFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ParksTest : AppTest() {
    @Test
    fun parkPagesOpenOneSectionAtATimeAndLeadToEventsAndCheckpoints() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The navigation host is the primary navigation fragment, and its child manager must hold
        // exactly one fragment, or single() throws.
        val parks = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments
            .single() as ParksFragment
        val tabs = parks.requireView().findViewById<TabLayout>(R.id.parks_tab_layout)
        assertEquals(listOf("Fung Tak Park", "Morse Park No. 4", "Po Kong Village Road Park"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        tabs.getTabAt(1)!!.select()
        // Gives the tab selection time to reach the pager before currentItem is read.
        idleFor(1000)
        val pager = parks.requireView().findViewById<ViewPager>(R.id.parks_view_pager)
        assertEquals(1, pager.currentItem)
        // Pages are found by their park rather than their position in the manager, so fragment
        // order doesn't matter; single() fails if none or two pages show this park.
        val page = parks.childFragmentManager.fragments.map { it as ParkInfoFragment }.single { it.park == Park.MORSE_PARK_NO_4 }
        val view = page.requireView()
        assertEquals("Morse Park No. 4", view.findViewById<TextView>(R.id.park_info_title).text.toString())

        // header to click -> the section it should open (null: all closed)
        val sections = listOf(R.id.tv_park_background, R.id.tv_park_routes_feature, R.id.tv_park_transport)
        // Arrows line up by index with sections, so index i in either list is the same section.
        val arrows = listOf(R.id.arrow_park_background, R.id.arrow_park_route_feature, R.id.arrow_park_transport)
        // With open = null no index matches, so every section must be hidden and every arrow must
        // point down.
        fun assertOpen(open: Int?) {
            sections.forEachIndexed { i, id -> assertEquals("section $i", i == open, view.findViewById<View>(id).visibility == View.VISIBLE) }
            arrows.forEachIndexed { i, id ->
                assertEquals("arrow $i", if (i == open) R.drawable.icon_arrow_up else R.drawable.icon_arrow_down,
                    shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId)
            }
        }
        assertOpen(null)
        // Traced: background opens 0; routes closes it and opens 1; transport opens 2; transport
        // again closes it; background opens 0; background again closes all.
        for ((header, open) in listOf(R.id.rl_background to 0, R.id.rl_routes_feature to 1, R.id.rl_transport to 2,
                R.id.rl_transport to null, R.id.rl_background to 0, R.id.rl_background to null)) {
            view.findViewById<View>(header).performClick()
            assertOpen(open)
        }
        assertEquals(main.getString(R.string.morse_park_no_4_background),
            view.findViewById<TextView>(R.id.tv_park_background).text.toString())

        // nextStartedActivity takes the intent off the queue, so the second call below sees the
        // experience intent and not the enroll one.
        view.findViewById<View>(R.id.park_btn_enroll).performClick()
        var intent = shadowOf(main).nextStartedActivity
        assertEquals(EnrollEventActivity::class.java.name, intent.component!!.className)
        // The park is passed as a Serializable extra under "park".
        assertEquals(Park.MORSE_PARK_NO_4, intent.getSerializableExtra("park"))
        view.findViewById<View>(R.id.park_btn_experience).performClick()
        intent = shadowOf(main).nextStartedActivity
        assertEquals(EventExperienceActivity::class.java.name, intent.component!!.className)
        assertEquals(Park.MORSE_PARK_NO_4, intent.getSerializableExtra("park"))
    }

    @Test
    fun parkPagesComeBackWhenTheScreenIsRecreated() {
        login()
        // Keeps the controller rather than the activity, so that recreate() can be called on it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.recreate()
        val parks = main.get().supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
        // Recreation can leave several page fragments in the manager, so the one that is resumed
        // is the one on screen; no tab was selected, so it should be the first park.
        val page = parks.childFragmentManager.fragments.map { it as ParkInfoFragment }.first { it.isResumed }
        assertEquals("Fung Tak Park", page.requireView().findViewById<TextView>(R.id.park_info_title).text.toString())
    }
}
