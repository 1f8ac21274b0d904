/*
 * Plays one YouTube video named by intent extras, with a title bar and a back button. onCreate
 * reads the extras and closes the activity at once when no video id is given. Otherwise it ties
 * the player view to the activity lifecycle, loads the video once the player reports ready, and
 * switches between landscape and portrait as the player enters or leaves full screen. The
 * companion's startActivity builds the matching intent.
 */
package com.lorvaria.joyfulwalk.ui.youtube

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvaria.joyfulwalk.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubePlayerActivity : AppCompatActivity() {
    lateinit var mActivity: AppCompatActivity
    var videoTitle: String? = ""
    lateinit var videoId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)
        mActivity = this

        // The title is optional; without this extra the bar shows the initial empty string.
        if (intent.hasExtra("videoTitle")) {
            videoTitle = intent.getStringExtra("videoTitle")
        }

        if (intent.hasExtra("videoId")) {
            videoId = intent.getStringExtra("videoId")
        } else {
            // finish only schedules the close, so the return is needed to stop the setup below
            // from running with videoId never set.
            finish()
            return
        }

        // The safe call skips the title when the layout has no such view.
        findViewById<TextView>(R.id.action_bar_title)?.text = videoTitle

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // As a lifecycle observer, the player view receives this activity's lifecycle events.
        this.lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtube_player_view))

        findViewById<YouTubePlayerView>(R.id.youtube_player_view).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                super.onReady(youTubePlayer)

                youTubePlayer.loadVideo(videoId, 0f)
            }
        })

        findViewById<YouTubePlayerView>(R.id.youtube_player_view).addFullScreenListener(object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {
                // Full screen forces landscape, and leaving it forces portrait rather than the
                // orientation in use before.
                this@YoutubePlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onYouTubePlayerExitFullScreen() {
                this@YoutubePlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        findViewById<YouTubePlayerView>(R.id.youtube_player_view).release()
    }

    companion object {
        /**
         * The extra keys match the ones onCreate reads; an id is always put, so onCreate does not
         * close the activity straight away.
         */
        fun startActivity(context: Context, videoTitle: String, videoId: String) {
            val intent = Intent(context, YoutubePlayerActivity::class.java)

            intent.putExtra("videoTitle", videoTitle)
            intent.putExtra("videoId", videoId)

            context.startActivity(intent)
        }
    }
}
