/*
 * Drives the checkpoint game screen for Fung Tak Park with activity code "FT001". The tests check
 * which content view each game type shows, how the voice clips play one after another through the
 * media player, how completion is recorded and confirmed in a dialog, how both requests are
 * retried after codes 21 to 23, and logout when the session is unknown.
 */
package com.lorvaria.joyfulwalk.ui.event

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.util.MP3PlayerManager
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class CheckpointContentTest : CheckpointScreens() {
    /** The clips the media player was asked to play, in order; a clip named in [failing] can't be played. */
    private val clips = mutableListOf<DataSource>()

    /**
     * Each data source the player is given is appended to clips. A named failing clip gets no
     * media info, so it can't play; any other clip gets a duration of 1000 ms with no prepare
     * delay, which is why the tests step the clock by 1000 ms.
     */
    private fun clipPlayer(vararg failing: String) =
        ShadowMediaPlayer.setMediaInfoProvider { clips += it; if (clipsNamed(*failing).contains(it)) null else MediaInfo(1000, 0) }

    /**
     * Builds each DataSource from the server's base URL plus the path, the same way the player
     * receives it, so the lists compare equal.
     */
    private fun clipsNamed(vararg paths: String) =
        paths.map { DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(server.baseUrl() + it)) }

    /**
     * Starts the screen through its own startActivity helper with the park, checkpoint id, game id
     * and activity code.
     */
    private fun open(point: Int, game: Int) = launch(CheckpointContentActivity::class.java) {
        CheckpointContentActivity.startActivity(it, Park.FUNG_TAK_PARK, point, game, "FT001")
    }

    private fun CheckpointContentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Lists which of the three content views is visible; each game type should show exactly one.
     */
    private fun CheckpointContentActivity.shown() =
        listOf(R.id.youtube_player_view, R.id.game_content_image, R.id.game_content_text).filter { findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun showsTheGamePlaysItsClipsInTurnAndRecordsCompletion() {
        login()
        clipPlayer()
        val game = open(101, 1)
        waitFor("the game") { game.text(R.id.game_title) == "Pond riddle" }
        assertEquals("Read the riddle and find the answer by the pond.", game.text(R.id.game_content_action_description))
        assertEquals(listOf(R.id.game_content_text), game.shown())
        assertEquals("I have no legs but I walk around the pond every day. What am I? (The path)", game.text(R.id.game_content_text))

        val voice = game.findViewById<TextView>(R.id.btn_text_to_speech)
        // Traced: the press starts g1_1; after 1000 ms g1_1 ends and g1_2 starts; after another
        // 1000 ms both are done and the label returns to "Play voice".
        voice.performClick()
        assertEquals("Stop voice", voice.text)
        assertEquals(clipsNamed("voices/p1/g1_1.mp3"), clips)
        idleFor(1000)
        assertEquals(clipsNamed("voices/p1/g1_1.mp3", "voices/p1/g1_2.mp3"), clips)
        idleFor(1000)
        assertEquals("Play voice", voice.text)

        game.findViewById<View>(R.id.btn_complete_action).performClick()
        waitFor("the finish dialog") { ShadowDialog.getLatestDialog() is CustomAlertDialog }
        // A single completion is recorded for this activity, checkpoint 101 and game 1.
        assertEquals(setOf("2/FT001/1/101/1"), server.completions())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Checkpoint complete", dialog.findViewById<TextView>(R.id.custom_dialog_title).text)
        dialog.findViewById<TextView>(R.id.custom_dialog_confirm).apply { assertEquals("Done", text) }.performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun showsImageAndVideoGamesByTheirType() {
        login()
        val image = open(102, 2)
        waitFor("the image game") { image.text(R.id.game_title) == "Find the pavilion" }
        assertEquals(listOf(R.id.game_content_image), image.shown())

        val video = open(103, 3)
        waitFor("the video game") { video.text(R.id.game_title) == "Stretch together" }
        assertEquals(listOf(R.id.youtube_player_view), video.shown())
        val web = readyYouTubePlayer(video.findViewById(R.id.youtube_player_view))
        // Unlike the overlay on the event screen, which loads its video, the game's player only
        // cues it.
        waitFor("the game's video") { web.lastLoadedUrl?.startsWith("javascript:cueVideo('M7lc1UVf-VE'") == true }
    }

    @Test
    fun voiceStopsOnASecondPressAndOnAFailedClip() {
        login()
        clipPlayer("voices/p1/g3_2.mp3")
        val game = open(103, 3)
        waitFor("the game") { game.text(R.id.game_title) == "Stretch together" }
        val voice = game.findViewById<TextView>(R.id.btn_text_to_speech)
        // The second press stops playback, so no second clip follows even after 1000 ms.
        voice.performClick()
        voice.performClick()
        assertEquals("Play voice", voice.text)
        idleFor(1000)
        assertEquals(clipsNamed("voices/p1/g3_1.mp3"), clips)

        // The third press plays g3_1 again. When it ends, g3_2 fails, which shows the toast and
        // resets the label; the clip list then holds g3_1, g3_1, g3_2.
        voice.performClick()
        idleFor(1000)
        assertEquals("The voice clip could not be played.", ShadowToast.getTextOfLatestToast())
        assertEquals("Play voice", voice.text)
        idleFor(1000)
        assertEquals(clipsNamed("voices/p1/g3_1.mp3", "voices/p1/g3_1.mp3", "voices/p1/g3_2.mp3"), clips)
    }

    @Test
    fun aNewClipReplacesOneStillPlaying() {
        // Calls the manager directly, with no screen. The second playAudio comes while the first
        // clip is still playing and replaces it, so both clips are requested. killMediaPlayer
        // releases the player the manager holds.
        clipPlayer()
        val ignore = object : MP3PlayerManager.OnCompleteListener() { override fun onComplete(isSuccess: Boolean) {} }
        for (clip in listOf("voices/p1/g1_1.mp3", "voices/p1/g1_2.mp3")) {
            MP3PlayerManager.playAudio(RuntimeEnvironment.getApplication(), server.baseUrl() + clip, ignore)
        }
        assertEquals(clipsNamed("voices/p1/g1_1.mp3", "voices/p1/g1_2.mp3"), clips)
        MP3PlayerManager.killMediaPlayer()
    }

    @Test
    fun bothRequestsRetryOnCodes21To23AndLogOutOn101() {
        login()
        server.answerNext("api/v1/activity/game/4", 22, 1)
        val game = open(104, 4)
        waitFor("a retry of the game") { retryPending(game) }
        assertEquals("", game.text(R.id.game_title))
        idleFor(2000)
        waitFor("the game") { game.text(R.id.game_title) == "Count the trees" }

        server.answerNext("api/v1/activity/park/point/game", 23, 1)
        game.findViewById<View>(R.id.btn_complete_action).performClick()
        waitFor("a retry of the completion") { retryPending(game) }
        assertTrue(server.completions().isEmpty())
        idleFor(2000)
        waitFor("the completion") { server.completions() == setOf("2/FT001/1/104/4") }

        server.forgetSessions()
        game.findViewById<View>(R.id.btn_complete_action).performClick()
        waitForLogout(game)
        waitForLogout(open(101, 1))
    }
}
