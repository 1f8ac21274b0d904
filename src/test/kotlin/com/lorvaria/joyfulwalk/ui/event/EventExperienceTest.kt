/*
 * Drives the event experience screen, which is opened for a park and an optional activity code.
 * The tests check its title and map, the four checkpoint rows, switching between a checkpoint map
 * and the full map, the video overlay, and the game screen each row starts. They also check an
 * empty reply, retries on codes 21 to 23 and logout when the session is unknown.
 */
package com.lorvaria.joyfulwalk.ui.event

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.ui.youtube.YoutubeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EventExperienceTest : CheckpointScreens() {
    private fun open(park: Park, code: String?) =
        launch(EventExperienceActivity::class.java) { EventExperienceActivity.startActivity(it, park, code) }

    /**
     * Measures and lays out the list at 320 by 4000 px so that every row is bound; otherwise
     * findViewHolderForAdapterPosition could return null for rows off screen.
     */
    private fun EventExperienceActivity.rows() = findViewById<RecyclerView>(R.id.rv_event_experience).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 320, 4000)
        (0 until (rv.adapter?.itemCount ?: 0)).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * The resource id the map drawable was created from, so the map can be compared with
     * R.drawable values.
     */
    private fun EventExperienceActivity.map() =
        shadowOf(findViewById<ImageView>(R.id.event_experience_image).drawable).createdFromResId

    @Test
    fun showsTheEventsCheckpointsTheirMapsVideosAndGames() {
        login()
        val activity = open(Park.FUNG_TAK_PARK, "FT001")
        waitFor("checkpoints") { activity.rows().size == 4 }
        assertEquals("Fung Tak morning walk", activity.findViewById<TextView>(R.id.event_experience_title).text)
        assertEquals(R.drawable.fung_tak_park_fullmap, activity.map())
        val rows = activity.rows()
        assertEquals(listOf("1", "Lotus Pond", "2", "Flower Terrace", "3", "Covered Pavilion", "4", "Fitness Corner"),
            rows.flatMap { r -> listOf(R.id.check_point_number, R.id.check_point_title).map { r.findViewById<TextView>(it).text.toString() } })

        // The second row's map button shows fung_tak_park_cp2; the full-map button brings back the
        // full park map.
        rows[1].findViewById<View>(R.id.btn_show_map).performClick()
        assertEquals(R.drawable.fung_tak_park_cp2, activity.map())
        activity.findViewById<View>(R.id.btn_fullmap).performClick()
        assertEquals(R.drawable.fung_tak_park_fullmap, activity.map())

        rows[2].findViewById<View>(R.id.check_point_image).performClick()
        waitFor("the overlay") { activity.supportFragmentManager.fragments.any { it is YoutubeFragment && it.isVisible } }
        val web = readyYouTubePlayer(activity.supportFragmentManager.fragments.single { it is YoutubeFragment }.requireView())
        waitFor("the row's video") { web.lastLoadedUrl?.startsWith("javascript:loadVideo('M7lc1UVf-VE'") == true }
        // Closing the overlay through the back stack brings back the list for the next click.
        activity.supportFragmentManager.popBackStackImmediate()

        rows[2].findViewById<View>(R.id.btn_check_point_content).performClick()
        val game = startedActivity(activity, CheckpointContentActivity::class.java).intent
        // The third row starts the game screen with checkpoint 103, game 3, the park and the
        // activity code.
        assertEquals(listOf(Park.FUNG_TAK_PARK, 103, 3, "FT001"), listOf(game.getSerializableExtra("park"),
            game.getIntExtra("checkPointId", -1), game.getIntExtra("gameId", -1), game.getStringExtra("activityCode")))
    }

    @Test
    fun anEmptyAnswerShowsNoCheckpoints() {
        login()
        // Code 0 for park 2 gives no rows and a blank title, but the park's map image is still
        // set.
        server.answerNext("api/v1/activity/park/2", 0, 1)
        val activity = open(Park.MORSE_PARK_NO_4, null)
        waitFor("the answer") { activity.rows().isEmpty() && activity.findViewById<ImageView>(R.id.event_experience_image).drawable != null }
        assertEquals("", activity.findViewById<TextView>(R.id.event_experience_title).text.toString())
    }

    @Test
    fun retriesOnCodes21To23AndLogsOutOn101() {
        login()
        server.answerNext("api/v1/activity/park/2", 21, 1)
        val activity = open(Park.MORSE_PARK_NO_4, null)
        // The first reply carries 21, and each retry gets the next code, 22 and then 23. After 0,
        // no code is queued, so the fourth request gets the normal reply. Each step checks that a
        // retry is posted and no rows are shown, then moves the clock 2000 ms.
        for (next in listOf(22, 23, 0)) {
            waitFor("a retry") { retryPending(activity) }
            assertEquals(0, activity.rows().size)
            if (next != 0) server.answerNext("api/v1/activity/park/2", next, 1)
            idleFor(2000)
        }
        waitFor("checkpoints") { activity.rows().size == 4 }

        server.forgetSessions()
        // Once the server forgets the session, a freshly opened screen logs out instead of showing
        // checkpoints.
        waitForLogout(open(Park.MORSE_PARK_NO_4, null))
    }
}
