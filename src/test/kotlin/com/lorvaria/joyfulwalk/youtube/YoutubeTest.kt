package com.lorvaria.joyfulwalk.youtube

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.ui.ZoomyFragment
import com.lorvaria.joyfulwalk.ui.youtube.YoutubeFragment
import com.lorvaria.joyfulwalk.ui.youtube.YoutubePlayerActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class YoutubeTest : AppTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The library's web player under [view]. */
    private fun webPlayer(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webPlayer(g.getChildAt(it)) } }

    /** The device reports it is online (the player waits for that), then the web page's bridge reports ready. */
    private fun playerReady(web: WebView?): String? {
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        val bridge = shadowOf(web!!).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        idle()
        return shadowOf(web).lastLoadedUrl
    }

    @Test
    fun overlayLoadsTheVideoAfterTheHostIsRecreatedAndATapClosesIt() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        YoutubeFragment.beginTransaction(controller.get(), "M7lc1UVf-VE")
        ZoomyFragment.beginTransaction(controller.get(), server.baseUrl() + "images/news.png")
        idle()
        controller.recreate()
        idle()
        val host = controller.get()
        assertTrue(host.supportFragmentManager.fragments.single { it is ZoomyFragment }.requireView().isShown)
        host.supportFragmentManager.popBackStackImmediate()
        val overlay = host.supportFragmentManager.fragments.single { it is YoutubeFragment }.requireView()
        assertTrue(overlay.isShown)
        assertEquals("javascript:loadVideo('M7lc1UVf-VE', 0.0)", playerReady(webPlayer(overlay)))
        overlay.performClick()
        idle()
        assertTrue(host.supportFragmentManager.fragments.none { it is YoutubeFragment })
    }

    @Test
    fun playerActivityShowsTheTitleAndLoadsTheVideoAndClosesWithoutAnId() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        YoutubePlayerActivity.startActivity(host, "Stretch with us", "M7lc1UVf-VE")
        val player = startedActivity(host, YoutubePlayerActivity::class.java)
        assertEquals("Stretch with us", player.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertEquals("javascript:loadVideo('M7lc1UVf-VE', 0.0)", playerReady(webPlayer(player.findViewById(R.id.youtube_player_view))))

        val app = RuntimeEnvironment.getApplication()
        val noId = Robolectric.buildActivity(YoutubePlayerActivity::class.java,
                Intent(app, YoutubePlayerActivity::class.java).putExtra("videoTitle", "Stretch with us")).setup()
        assertTrue(noId.get().isFinishing)
        noId.destroy()
    }
}
