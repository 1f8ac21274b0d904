/*
 * Logs in and starts MainActivity. It checks that each bottom navigation item shows its fragment,
 * and that the device token is registered once and not again while it stays the same.
 */
package com.lorvaria.joyfulwalk.account

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.ui.about.AboutFragment
import com.lorvaria.joyfulwalk.ui.news.NewsFragment
import com.lorvaria.joyfulwalk.ui.parks.ParksFragment
import com.lorvaria.joyfulwalk.ui.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class MainTest : AppTest() {
    @Test
    fun bottomNavigationSwitchesParksNewsSettingAndAbout() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The lambda looks the fragment up again on each call, because navigation replaces the
        // shown fragment.
        val shown = { host.childFragmentManager.primaryNavigationFragment!! }
        assertEquals(ParksFragment::class.java, shown().javaClass)
        for ((item, type) in listOf(R.id.navigation_news to NewsFragment::class.java,
                R.id.navigation_setting to SettingFragment::class.java, R.id.navigation_about to AboutFragment::class.java,
                R.id.navigation_parks to ParksFragment::class.java)) {
            // Setting selectedItemId acts like a tap on that item; settle then lets the fragment
            // change finish.
            nav.selectedItemId = item
            settle(300)
            assertEquals(type, shown().javaClass)
            assertTrue(shown().isResumed)
        }
    }

    @Test
    fun registersTheDeviceTokenOnceWhileItIsUnchanged() {
        login()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val preference = UserPreference(RuntimeEnvironment.getApplication())
        // MainActivity registers a token and stores it, so the test waits until the preference
        // holds one.
        waitFor("the token registered") { preference.deviceToken != null }
        // The token is read again on each push, so a changed token would be used.
        val push = { valueOf(AccountViewModel().testPushNotification(1, "hi", preference.deviceToken)).data.body()!!.msg }
        assertEquals("message 1 sent to walker: hi", push())
        // A second member logs in and MainActivity starts again. The token is unchanged, so it is
        // not registered again, and pushes still reach walker.
        login("helper", "help1234")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        assertEquals("the token stays with walker", "message 1 sent to walker: hi", push())
    }
}
