/*
 * Scans QR codes with the camera and sends each one that contains the launch activity code as a
 * leader attendance record. The decode callback pauses the scanner before calling
 * leaderTakeAttendance. Each outcome of that call then does one of four things: it resumes
 * scanning at once, resumes it when the result dialog is closed, sends the same code again after
 * two seconds, or logs the account out. Scanning is also paused and resumed in onPause and
 * onResume, and the answer to the camera permission request resumes it. The shared Handler keeps
 * pending retries until onDestroy clears them.
 */
package com.lorvaria.joyfulwalk.ui.event

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.EventViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult

import kotlinx.android.synthetic.main.activity_scan_qrcode.*

class ScanQRCodeActivity : AppCompatActivity(), View.OnClickListener {

    // Set to this in onCreate so that listeners and dialogs built inside nested objects and
    // lambdas use the activity as their context.
    private lateinit var mActivity: AppCompatActivity
    // Read from the launch intent. When that extra is absent, the screen finishes without ever
    // setting this field.
    private lateinit var activityCode: String
    private var eventViewModel = EventViewModel()
    private var handler = Handler()

    companion object {
        // Puts the code under the "activityCode" key that onCreate requires; without it the screen
        // closes at once.
        fun startActivity(context: Context, activityCode: String) {
            val intent = Intent(context, ScanQRCodeActivity::class.java)
            intent.putExtra("activityCode", activityCode)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        mActivity = this

        if (intent.hasExtra("activityCode")) {
            // The !! throws if the key exists but holds null, because hasExtra only checks that
            // the key is present.
            activityCode = intent.getStringExtra("activityCode")!!

            // Nothing is asked when the camera permission is already granted; in that case
            // onResume starts the scanner.
            requestPermission()

            action_bar_title?.text = getString(R.string.leader_attendance_scan)
            btn_back?.setOnClickListener(this)

            // An empty status text and a hidden view finder leave only the camera preview on
            // screen.
            decorated_bar_code_view?.setStatusText("")
            decorated_bar_code_view?.viewFinder?.visibility = View.GONE
            // Continuous decoding calls back for every decoded frame, so the same code keeps
            // arriving until the view is paused.
            decorated_bar_code_view?.decodeContinuous(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult?) {
                    result?.let {
                        it.text?.let { qrCode ->
                            // Only accept codes that belong to this activity
                            if (qrCode.contains(activityCode)) {
                                // Pausing first stops repeat callbacks for this code while the
                                // request runs. The branches of leaderTakeAttendance decide when
                                // scanning resumes.
                                decorated_bar_code_view?.pause()
                                leaderTakeAttendance(qrCode)
                            }
                        }
                    }
                }

                // Candidate points are ignored; nothing is drawn for them.
                override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {

                }
            })
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        updateFontScale()
        // Resumes only when the view exists and is not in its activated state. This also restarts
        // the camera after the permission dialog or another screen.
        if (decorated_bar_code_view != null && !decorated_bar_code_view.isActivated) {
            decorated_bar_code_view.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        decorated_bar_code_view?.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only an empty result for request 0 asks again. Any other answer, granted or denied,
        // resumes the scanner.
        if (requestCode == 0 && grantResults.isEmpty()) {
            requestPermission()
        } else {
            decorated_bar_code_view.resume()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            btn_back -> finish()
        }
    }

    internal fun leaderTakeAttendance(code: String) {
        // Observes with this activity as the lifecycle owner, so results stop arriving once it is
        // destroyed.
        eventViewModel.leaderTakeAttendance(code).observe(this, Observer {
            when (it) {
                is ResultMapper.Success -> {
                    // A code of 0 goes straight to the dialog. Any other value, including null
                    // from a missing body (null != 0), is matched below.
                    if (it.data.body()?.code != 0) {
                        when {
                            // For 101, a logout request is made and LogoutUtil.logout runs when it
                            // emits. Scanning is not resumed in this branch.
                            it.data.body()?.code == 101 -> AccountViewModel().logoutAccount().observe(this, Observer {
                                LogoutUtil.logout(mActivity)
                            })
                            // Retry after a short delay for these result codes
                            it.data.body()?.code == 21 || it.data.body()?.code == 22 || it.data.body()?.code == 23 -> {
                                // The scanner stays paused while the same code is sent again after
                                // 2000 ms. This repeats for as long as one of these codes comes
                                // back.
                                handler.postDelayed({
                                    leaderTakeAttendance(code)
                                }, 2000)
                            }
                            // With no message there is no dialog, so scanning resumes at once.
                            else -> it.data.body()?.msg?.let { msg ->
                                showAttendanceDialog(msg)
                            } ?: decorated_bar_code_view?.resume()
                        }
                    } else {
                        // String.format turns a null msg into the text "null" inside the dialog.
                        showAttendanceDialog(it.data.body()?.msg)
                    }
                }
                is ResultMapper.Error -> {
                    // A failed request shows a network toast and resumes scanning, so the same
                    // code can be scanned and sent again.
                    Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                    decorated_bar_code_view?.resume()
                }
            }
        })
    }

    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is the value onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
        }
    }

    internal fun showAttendanceDialog(msg: String?) {
        // The message is framed by blank lines. Both buttons resume scanning, so the scanner stays
        // paused until the dialog is answered.
        CustomAlertDialog(mActivity, getString(R.string.event_detail_attendance), String.format("\n%s\n", msg) , object : CustomAlertDialog.OnButtonClickListener() {
            override fun onCancelClick() {
                decorated_bar_code_view?.resume()
            }

            override fun onConfirmClick() {
                decorated_bar_code_view?.resume()
            }
        }).show()
    }

    private fun updateFontScale() {
        // Runs on every resume and applies size 21f to the title view only.
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 21f,
                action_bar_title
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
