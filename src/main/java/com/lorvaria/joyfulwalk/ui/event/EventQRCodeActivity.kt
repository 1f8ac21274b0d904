/*
 * Shows a QR code that identifies one member for one event, and lets the user confirm their
 * check-in. startActivity packs the activity code, member id, event title and member name into the
 * intent. onCreate reads them, builds the QR payload and wires both buttons. Tapping finish
 * attendance shows the progress dialog and calls memberCheckInConfirmation. That call reposts
 * itself every two seconds on the shared handler for codes 21–23 until another code ends the loop,
 * and onDestroy clears any retry still pending.
 */
package com.lorvaria.joyfulwalk.ui.event

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import androidx.lifecycle.Observer

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.EventViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ProgressBarHelper
import com.lorvaria.joyfulwalk.include.util.QRCodeUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper

import retrofit2.Response

class EventQRCodeActivity : AppCompatActivity(), View.OnClickListener {

    private var progressBarHelper: ProgressBarHelper? = null

    /**
     * A Handler built without a looper binds to the thread that constructs the activity, which is
     * the main thread. So the delayed retries run on the UI thread.
     */
    private val handler = Handler()
    private lateinit var activityCode: String
    /**
     * -1 lasts only until onCreate, which either replaces it with the extra or finishes the
     * screen.
     */
    private var memberId: Int? = -1

    companion object {
        /**
         * Every extra is written even when null, so hasExtra in onCreate is true for all four
         * keys. When context is null, nothing is started.
         */
        fun startActivity(context: Context?, activityCode: String?, eventTitle: String?, memberName: String?, memberId: Int?) {
            val intent = Intent(context, EventQRCodeActivity::class.java)
            intent.putExtra("activityCode", activityCode)
            intent.putExtra("eventTitle", eventTitle)
            intent.putExtra("memberName", memberName)
            intent.putExtra("memberId", memberId)
            context?.startActivity(intent)
        }
    }

    private lateinit var mActivity: AppCompatActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_qrcode)
        mActivity = this

        progressBarHelper = ProgressBarHelper(mActivity)

        // Finishing and returning here keeps the lateinit activityCode from being read before it
        // is set.
        if (!intent.hasExtra("activityCode")) {
            finish()
            return
        } else {
            activityCode = intent.getStringExtra("activityCode")
        }

        if (!intent.hasExtra("memberId")) {
            finish()
            return
        } else {
            // If memberId was passed as null, the key still exists, and getIntExtra returns its
            // default of 0.
            memberId = intent.getIntExtra("memberId", 0)
        }

        if (intent.hasExtra("eventTitle")) {
            findViewById<TextView>(R.id.event_qr_code_event_title).text = intent.getStringExtra("eventTitle")
        }

        if (intent.hasExtra("memberName")) {
            findViewById<TextView>(R.id.event_qr_code_participant_name).text =
                String.format("%s:%s", getString(R.string.event_participant), intent.getStringExtra("memberName"))
        }

        // Only the action bar title and back button are looked up with null-safe calls. The finish
        // button and the other views are assumed to be in the layout.
        findViewById<TextView>(R.id.action_bar_title)?.text = getString(R.string.event_qr_code)
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_finish_attendance).setOnClickListener(this)

        // generate QRCode
        val qrInfo = String.format("%s-%s", activityCode, memberId.toString())
        // With activityCode "A1" and memberId 7, the encoded text is "A1-7".
        val qrCodeBitmap = QRCodeUtil.generateQRCode(qrInfo)
        val imageView = findViewById<ImageView>(R.id.qr_code_image)
        imageView.setImageBitmap(qrCodeBitmap)
    }

    override fun onResume() {
        super.onResume()
        updateFontScale()
    }

    override fun onPause() {
        super.onPause()
        progressBarHelper?.dismissDialog()
    }

    /**
     * Change font scale depends on user
     */
    private fun updateFontScale() {
        // This runs on every resume, so a font setting changed elsewhere applies when the user
        // returns. The title uses 21, the event and name lines use 20, and the button uses 16.
        var textViews = arrayOf(findViewById<TextView>(R.id.action_bar_title))
        var textSize = 21f
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, textSize, *textViews)

        // 活動名稱、報名資料-姓名
        textViews = arrayOf(
            findViewById<TextView>(R.id.event_qr_code_event_title),
            findViewById<TextView>(R.id.event_qr_code_participant_name)
        )
        textSize = 20f
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, textSize, *textViews)


        // 完成簽到
        textViews = arrayOf(findViewById<TextView>(R.id.btn_finish_attendance))
        textSize = 16f
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, textSize, *textViews)
    }


    internal val eventViewModel = EventViewModel()
    /**
     * 成員簽入簽出
     */
    internal fun memberCheckInConfirmation(activityCode: String) {

        // Each call, including every retry, gets a fresh result and observes it against this
        // activity's lifecycle.
        eventViewModel.memberCheckInConfirmation(activityCode)
            .observe(this,
                object : Observer<ResultMapper<Response<ResponseBody<Any>>>> {
                    override fun onChanged(mapper: ResultMapper<Response<ResponseBody<Any>>>) {
                        if (mapper is ResultMapper.Success) {
                            val responseBody = mapper.data.body()
                            val responseCode = responseBody?.code

                            // A missing body gives a null code, which matches none of the numbers
                            // and falls to the final toast branch.
                            if (responseCode == 0) {
                                // The progress dialog is dismissed after finish() is called, which
                                // still works because finishing is not immediate.
                                finish()
                                progressBarHelper?.dismissDialog()
                            } else if (responseCode == 21) {
                                // retry after a short delay
                                handler.postDelayed({
                                    memberCheckInConfirmation(activityCode)
                                }, 2000)
                            } else if (responseCode == 22) {
                                handler.postDelayed({
                                    memberCheckInConfirmation(activityCode)
                                }, 2000)
                            } else if (responseCode == 23) {
                                handler.postDelayed({
                                    memberCheckInConfirmation(activityCode)
                                }, 2000)

                            } else if (responseCode == 101) {
                                // 強制登出
                                AccountViewModel()
                                    .logoutAccount()
                                    .observe(this@EventQRCodeActivity,
                                        object : Observer<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> {
                                            override fun onChanged(mapper: ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>) {
                                                LogoutUtil.logout(mActivity)
                                            }
                                        })

                                progressBarHelper?.dismissDialog()
                            } else {
                                // The server's own message is shown, and the screen stays open so
                                // the user can tap again.
                                Toast.makeText(mActivity, responseBody?.msg, Toast.LENGTH_LONG).show()

                                progressBarHelper?.dismissDialog()
                            }
                        } else if (mapper is ResultMapper.Error) {
                            // Every Error result is reported as no network, whatever its cause.
                            Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                            progressBarHelper?.dismissDialog()
                        }
                    }
                })
    }

    override fun onClick(v: View?) {
        // Views are matched by looking them up again by id, not by comparing v.id.
        if (v == findViewById<ImageView>(R.id.btn_back)) {
            finish()
        } else if (v == findViewById<TextView>(R.id.btn_finish_attendance)) {
            progressBarHelper?.showProgressBar()
            memberCheckInConfirmation(activityCode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
