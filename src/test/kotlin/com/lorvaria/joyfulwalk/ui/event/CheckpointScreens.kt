package com.lorvaria.joyfulwalk.ui.event

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.assertLoggedOut
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** What the checkpoint screens' tests share. */
abstract class CheckpointScreens : AppTest() {
    /** Starts [type] as the app does (through [start], from a plain activity) and creates it. */
    protected fun <T : Activity> launch(type: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        return startedActivity(host, type)
    }

    /** Whether the screen's handler holds a posted retry. */
    protected fun retryPending(activity: Activity) =
        activity.javaClass.getDeclaredField("handler").apply { isAccessible = true }.get(activity).let { (it as Handler).hasMessages(0) }

    /** The screen finished and opened the login screen. */
    protected fun waitForLogout(activity: Activity) {
        waitFor("the login screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertLoggedOut(activity)
    }

    /** The YouTube web player under [root], started, and told through its JavaScript bridge what its page would say: ready. */
    protected fun readyYouTubePlayer(root: View): ShadowWebView {
        fun find(v: View): WebViewYouTubePlayer? =
            v as? WebViewYouTubePlayer ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = shadowOf(find(root)!!)
        // The player starts on the connectivity broadcast (sticky on a device, sent by hand here).
        root.context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("the web player") { web.getJavascriptInterface("YouTubePlayerBridge") != null }
        (web.getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge).apply { sendYouTubeIFrameAPIReady(); sendReady() }
        return web
    }
}
