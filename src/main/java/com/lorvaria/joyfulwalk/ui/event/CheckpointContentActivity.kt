/*
 * Shows the game content for one checkpoint, plays its voice clips one after another and reports
 * the game as completed. The screen is opened through the companion's startActivity, which packs
 * the park, checkpoint id, game id and an optional activity code into the intent. onCreate checks
 * those extras and then calls getGameContentInCheckPoint, whose response fills the views and
 * voiceUrls. The speech button runs playAudio and stopAudio, which share currentUrlIndex and
 * isPlayingAudio. The complete button shows the progress bar and calls memberCompleteGameContent.
 * Server codes 21, 22 and 23 repeat a request after two seconds on the shared handler, which
 * onDestroy clears.
 */
package com.lorvaria.joyfulwalk.ui.event

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.ContentType
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.EventViewModel
import com.lorvaria.joyfulwalk.include.util.ConnectivityHelper
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.MP3PlayerManager
import com.lorvaria.joyfulwalk.include.util.ProgressBarHelper
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.bumptech.glide.Glide
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class CheckpointContentActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        /**
         * The extra keys here must match the ones onCreate reads. A null checkPointId or gameId
         * still counts as present, but it reads back as the -1 default, and onCreate then closes
         * the screen.
         */
        fun startActivity(context: Context, park: Park, checkPointId: Int?, gameId: Int?, activityCode: String? = null) {
            val intent = Intent(context, CheckpointContentActivity::class.java)
            intent.putExtra("park", park)
            intent.putExtra("checkPointId", checkPointId)
            intent.putExtra("gameId", gameId)
            intent.putExtra("activityCode", activityCode)
            context.startActivity(intent)
        }
    }

    private val eventViewModel = EventViewModel()
    private lateinit var mActivity: AppCompatActivity
    private var progressBarHelper: ProgressBarHelper? = null
    /**
     * Both request methods post their delayed retries to this one handler, so onDestroy can cancel
     * them all with a single call.
     */
    private val handler = Handler()
    private lateinit var park: Park
    /**
     * -1 means the id was not supplied. onCreate finishes the activity when either id is still -1
     * after reading the intent.
     */
    private var checkPointId: Int = -1
    private var gameId: Int = -1
    private var activityCode: String? = null
    /**
     * Filled from the game's voices when the content loads. While it is null, the speech button
     * does nothing.
     */
    private var voiceUrls: Array<String>? = null
    /**
     * Position in voiceUrls of the clip now playing or next to play. stopAudio resets it to 0, so
     * playback after a stop or pause starts again from the first clip.
     */
    private var currentUrlIndex: Int = 0
    /**
     * Chooses whether a tap on the speech button starts or stops playback. playAudio sets it and
     * stopAudio clears it.
     */
    private var isPlayingAudio: Boolean = false

    /**
     * 取得遊戲內容
     */
    private fun getGameContentInCheckPoint(gameId: Int) {
        eventViewModel.getGameContentInCheckPoint(gameId).observe(this) { mapper ->
            when (mapper) {
                is ResultMapper.Success -> {
                    with(mapper.data.body()) {
                        when (this?.code) {
                            //取得成功
                            0 -> {
                                // Only the first game in the list is used. An empty or null list
                                // gives a null game: the title and description are cleared,
                                // voiceUrls becomes null and the content views keep their layout
                                // visibility.
                                val game = this?.data?.getOrNull(0)
                                findViewById<TextView>(R.id.game_title).text = game?.name
                                if (game != null) {
                                    val content: String? = game.content
                                    if (content != null) {
                                        // Each known content type leaves exactly one of the three
                                        // content views visible. An unknown type hides all three.
                                        when (game.getContentType()) {
                                            //YouTube影片
                                            ContentType.VIDEO -> {
                                                findViewById<YouTubePlayerView>(R.id.youtube_player_view).visibility = View.VISIBLE
                                                findViewById<ImageView>(R.id.game_content_image).visibility = View.GONE
                                                findViewById<TextView>(R.id.game_content_text).visibility = View.GONE
                                                // Registering the player view as a lifecycle
                                                // observer lets it follow this activity's lifecycle.
                                                this@CheckpointContentActivity.lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtube_player_view))
                                                findViewById<YouTubePlayerView>(R.id.youtube_player_view).initialize(object : AbstractYouTubePlayerListener() {
                                                    override fun onReady(youTubePlayer: YouTubePlayer) {
                                                        super.onReady(youTubePlayer)
                                                        // cueVideo treats the content string as the video to
                                                        // load from 0 seconds, without starting playback.
                                                        youTubePlayer.cueVideo(content, 0f)
                                                    }
                                                })
                                                // Entering full screen forces landscape and leaving
                                                // it forces portrait.
                                                findViewById<YouTubePlayerView>(R.id.youtube_player_view).addFullScreenListener(object : YouTubePlayerFullScreenListener {
                                                    override fun onYouTubePlayerExitFullScreen() {
                                                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                                    }

                                                    override fun onYouTubePlayerEnterFullScreen() {
                                                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                                    }
                                                })
                                            }
                                            //圖片
                                            ContentType.IMAGE -> {
                                                findViewById<YouTubePlayerView>(R.id.youtube_player_view).visibility = View.GONE
                                                findViewById<ImageView>(R.id.game_content_image).visibility = View.VISIBLE
                                                findViewById<TextView>(R.id.game_content_text).visibility = View.GONE
                                                // Image content is a path, appended to the file host
                                                // to form the URL that Glide loads.
                                                Glide.with(this@CheckpointContentActivity).load(ApiFactory.fileHost("https://www.content-host.example/") + content).into(findViewById<ImageView>(R.id.game_content_image))
                                            }
                                            //文字
                                            ContentType.TEXT -> {
                                                findViewById<YouTubePlayerView>(R.id.youtube_player_view).visibility = View.GONE
                                                findViewById<ImageView>(R.id.game_content_image).visibility = View.GONE
                                                findViewById<TextView>(R.id.game_content_text).visibility = View.VISIBLE
                                                findViewById<TextView>(R.id.game_content_text).text = content
                                            }
                                            //其他未定義
                                            else -> {
                                                findViewById<YouTubePlayerView>(R.id.youtube_player_view).visibility = View.GONE
                                                findViewById<ImageView>(R.id.game_content_image).visibility = View.GONE
                                                findViewById<TextView>(R.id.game_content_text).visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                                findViewById<TextView>(R.id.game_content_action_description).text = game?.description
                                // Voices are stored even when the content itself is null, so audio
                                // can play without visible content.
                                voiceUrls = game?.voices
                            }
                            //稍後重試
                            21, 22, 23 -> {
                                // The same request repeats after 2000 ms with no limit for as long
                                // as the server answers 21, 22 or 23.
                                handler.postDelayed({ getGameContentInCheckPoint(gameId) }, 2000)
                            }
                            //登出
                            101 -> {
                                // The server-side logout runs first. The local logout runs when
                                // that call emits, whatever its result.
                                AccountViewModel().logoutAccount().observe(this@CheckpointContentActivity) {
                                    LogoutUtil.logout(mActivity)
                                }
                            }
                            //其他錯誤
                            else -> {
                                // A null body also ends up here, because the null code matches no
                                // branch, and the toast then shows no message.
                                Toast.makeText(mActivity, this?.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                is ResultMapper.Error -> {
                    // Transport failures only show a toast. Unlike codes 21 to 23, they are not
                    // retried.
                    Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * 會員完成闖關內容
     */
    private fun memberCompleteGameContent(parkId: Int, checkPointId: Int, gameId: Int, activityCode: String?) {
        // onClick shows the progress bar before this call. Every final branch dismisses it, but
        // the retry branch leaves it up, so the spinner stays on across repeated attempts.
        eventViewModel.memberCompleteGameContent(parkId, checkPointId, gameId, activityCode).observe(this) { mapper ->
            when (mapper) {
                is ResultMapper.Success -> {
                    with(mapper.data.body()) {
                        when (this?.code) {
                            //完成
                            0 -> {
                                showCompleteDialog()
                                progressBarHelper?.dismissDialog()
                            }
                            //稍後重試
                            21, 22, 23 -> {
                                // The retry passes the same arguments, so a later attempt uses the
                                // values from the first tap.
                                handler.postDelayed({ memberCompleteGameContent(parkId, checkPointId, gameId, activityCode) }, 2000)
                            }
                            //登出
                            101 -> {
                                AccountViewModel().logoutAccount().observe(this@CheckpointContentActivity) {
                                    LogoutUtil.logout(mActivity)
                                }
                                progressBarHelper?.dismissDialog()
                            }
                            else -> {
                                Toast.makeText(mActivity, this?.msg, Toast.LENGTH_LONG).show()
                                progressBarHelper?.dismissDialog()
                            }
                        }
                    }
                }
                is ResultMapper.Error -> {
                    Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                    progressBarHelper?.dismissDialog()
                }
            }
        }
    }

    /**
     * 顯示挑戰內容完成dialog
     */
    private fun showCompleteDialog() {
        // Confirming closes this screen. Cancelling leaves the dialog's effect to
        // CustomAlertDialog and does nothing here.
        val customAlertDialog = CustomAlertDialog(mActivity, getString(R.string.check_point_complete_dialog_title), getString(R.string.check_point_complete_dialog_msg), object : CustomAlertDialog.OnButtonClickListener() {
            override fun onConfirmClick() {
                finish()
            }

            override fun onCancelClick() {}
        })
        customAlertDialog.setConfirmButtonText(getString(R.string.custom_dialog_finish))
        customAlertDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkpoint_content)

        mActivity = this

        progressBarHelper = ProgressBarHelper(mActivity)

        //判斷是否傳入須帶資料
        if (!intent?.hasExtra("park")!!) {
            finish()
            return
        }
        // The Serializable extra is cast straight back to Park, matching the type that
        // startActivity put in.
        park = intent?.extras?.getSerializable("park") as Park

        if (intent.hasExtra("checkPointId")) {
            checkPointId = intent.getIntExtra("checkPointId", -1)
        }

        if (intent.hasExtra("gameId")) {
            gameId = intent.getIntExtra("gameId", -1)
        }

        if (intent.hasExtra("activityCode")) {
            activityCode = intent.getStringExtra("activityCode")
        }

        // Both ids are required, but activityCode may stay null and is passed on as it is.
        if (checkPointId == -1 || gameId == -1) {
            finish()
            return
        }

        //toolbar
        findViewById<TextView>(R.id.action_bar_title)?.text = getString(R.string.check_point_content_title)
        // This activity is the single click listener for the back, speech and complete buttons,
        // and onClick tells them apart.
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)


        findViewById<TextView>(R.id.btn_text_to_speech).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_complete_action).setOnClickListener(this)

        // Content is fetched once per creation. Later changes arrive only through the retry path.
        getGameContentInCheckPoint(gameId)
    }

    override fun onClick(view: View?) {
        // Each branch compares the clicked view with the view looked up by id, so the first
        // matching button wins.
        when (view) {
            findViewById<ImageView>(R.id.btn_back) -> {
                //返回上一頁
                finish()
            }
            findViewById<TextView>(R.id.btn_text_to_speech) -> {
                if (isPlayingAudio) {
                    stopAudio()
                } else {
                    if (ConnectivityHelper.isConnectedToNetwork(mActivity)) {
                        // With no voices loaded, the tap is ignored and the button keeps its play
                        // look.
                        voiceUrls?.let {
                            playAudio(currentUrlIndex)
                        }
                    } else {
                        Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                    }
                }
            }
            findViewById<TextView>(R.id.btn_complete_action) -> {
                progressBarHelper?.showProgressBar()
                // park.id, the ids and activityCode all come from the intent checked in onCreate.
                memberCompleteGameContent(park.id, checkPointId, gameId, activityCode)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the player here frees it even if video content was never shown.
        findViewById<YouTubePlayerView>(R.id.youtube_player_view).release()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops the clip chain and resets its index. It also hides the spinner, but a
        // completion response that arrives later still runs its branch.
        stopAudio()
        progressBarHelper?.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // Font sizes are reapplied on every resume, not only when the screen is created.
        updateFontScale()
    }

    /**
     * 字體大小
     */
    private fun updateFontScale() {
        // Three size groups are used: 21 for the toolbar title, 18 for the headings, and 16 for
        // body text and buttons.
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 21f, findViewById(R.id.action_bar_title))
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 18f, findViewById(R.id.game_title), findViewById(R.id.game_content_action_title))
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 16f, findViewById(R.id.game_content_text), findViewById(R.id.game_content_action_description), findViewById(R.id.btn_text_to_speech), findViewById(R.id.btn_complete_action))
    }

    /**
     * 多個連續言行播放
     */
    fun playAudio(index: Int) {
        // The button switches to its stop look before the index is checked. The past-end branch
        // calls stopAudio, which restores the play look.
        isPlayingAudio = true
        findViewById<TextView>(R.id.btn_text_to_speech)?.setBackgroundResource(R.drawable.round_button_yellow_stroke)
        findViewById<TextView>(R.id.btn_text_to_speech)?.text = getString(R.string.text_to_speech_stop)
        findViewById<TextView>(R.id.btn_text_to_speech).setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        voiceUrls?.let {
            // Example with 3 URLs: indexes 0, 1 and 2 play in turn as each completes. The fourth
            // call sees 3, which is not less than 3, so stopAudio resets the index to 0.
            if (currentUrlIndex < it.size) {
                MP3PlayerManager.playAudio(mActivity, ApiFactory.fileHost("https://www.content-host.example/") + it[index], object : MP3PlayerManager.OnCompleteListener() {
                    override fun onComplete(isSuccess: Boolean) {
                        if (isSuccess) {
                            // The next clip starts from inside the completion callback of the
                            // previous one, so the list plays as one sequence.
                            currentUrlIndex++
                            playAudio(currentUrlIndex)
                        } else {
                            // A failed clip ends the whole sequence instead of skipping to the
                            // next one.
                            Toast.makeText(mActivity, getString(R.string.text_to_speech_failed), Toast.LENGTH_LONG).show()
                            stopAudio()
                        }
                    }
                })
            } else {
                stopAudio()
            }
        }
    }

    /**
     * 停止播放多個連續言行
     */
    fun stopAudio() {
        // The index reset comes before the player is killed, so whatever starts next begins from
        // the first clip.
        currentUrlIndex = 0
        MP3PlayerManager.killMediaPlayer()
        findViewById<TextView>(R.id.btn_text_to_speech)?.setBackgroundResource(R.drawable.round_button_green)
        findViewById<TextView>(R.id.btn_text_to_speech)?.text = getString(R.string.text_to_speech)
        findViewById<TextView>(R.id.btn_text_to_speech).setTextColor(ContextCompat.getColor(mActivity, R.color.white))
        isPlayingAudio = false
    }

}
