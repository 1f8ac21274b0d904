/*
 * Plays a YouTube video inside a back-stack fragment laid over the host activity's content. The
 * player view follows the fragment lifecycle and loads the video once the player reports ready.
 * Entering full screen requests landscape, and leaving it requests portrait. A tap on the root
 * layout pops the back stack, and turning the device to landscape puts the player into full
 * screen.
 */
package com.lorvaria.joyfulwalk.ui.youtube

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lorvaria.joyfulwalk.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * Needs the host activity and a video id, which travels in the arguments so the system can
 * re-create it after a restore. The companion's beginTransaction is the way this code creates and
 * shows it.
 */
class YoutubeFragment : Fragment() {
    private val hostActivity get() = requireActivity() as AppCompatActivity
    /**
     * requireArguments throws when no arguments were set, and the !! throws when the key is
     * absent; beginTransaction always sets both.
     */
    private val videoId get() = requireArguments().getString("videoId")!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with no parent, so it takes no layout params from container; the
        // add in beginTransaction then places the fragment into the activity's content view.
        return LayoutInflater.from(hostActivity).inflate(R.layout.fragment_youtube, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RelativeLayout>(R.id.ll_fragment_youtube).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This pops the top back-stack entry, which is the "youtube" entry when
                // beginTransaction was the last to add one, so the fragment goes away.
                hostActivity.supportFragmentManager.popBackStack()
            }
        })

        // As a lifecycle observer, the player view receives this fragment's lifecycle events.
        this.lifecycle.addObserver(view.findViewById<YouTubePlayerView>(R.id.youtube_player_view))

        view.findViewById<YouTubePlayerView>(R.id.youtube_player_view).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                super.onReady(youTubePlayer)

                // Playback starts at 0 seconds, and the id is read only once the player reports
                // ready.
                youTubePlayer.loadVideo(videoId, 0f)
            }
        })

        view.findViewById<YouTubePlayerView>(R.id.youtube_player_view).addFullScreenListener(object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {
                hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onYouTubePlayerExitFullScreen() {
                hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        view?.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a change to landscape is handled here; turning back to portrait does not exit full
        // screen through this method.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view!!.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.enterFullScreen()
        }
    }

    companion object {
        fun beginTransaction(activity: AppCompatActivity, videoId: String) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            // The id goes under the same "videoId" key that the videoId getter reads back.
            val fragment = YoutubeFragment().apply { arguments = Bundle().apply { putString("videoId", videoId) } }
            // add rather than replace, so the fragment sits over whatever the activity already
            // shows in its content view.
            transaction.add(android.R.id.content, fragment)
            // The back-stack entry lets Back, or a tap on the root layout, undo this add.
            transaction.addToBackStack("youtube")
            transaction.commit()
        }
    }
}
