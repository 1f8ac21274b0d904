/*
 * Logs a user in. A button tap checks that both text fields are filled, disables the button, shows
 * a progress bar and observes the login result from AccountViewModel. Code 0 stores the first
 * account's session and refresh ids through UserPreference and MyApplication, then opens
 * MainActivity. Codes 21, 22 and 23 resend the same request after two seconds on the shared
 * handler. Other outcomes show a toast and restore the button and progress bar.
 */
package com.lorvaria.joyfulwalk.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.ProgressBarHelper
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.ui.registration.RegistrationActivity

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Response

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set to this activity in onCreate, before any listener is registered, and used as the Context
     * for toasts, preferences and navigation.
     */
    lateinit var mActivity: AppCompatActivity
    var progressBarHelper: ProgressBarHelper? = null
    val accountViewModel = AccountViewModel()
    /**
     * Holds the delayed login retries; onDestroy clears everything queued on it.
     */
    var handler = Handler()

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // NEW_TASK together with CLEAR_TASK makes the login screen the root of a fresh task,
            // so Back cannot return to the screens that were open.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            (context as AppCompatActivity).startActivity(intent)
            // The caller must be an AppCompatActivity, or the cast above throws; the caller is
            // then finished as well.
            context.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        mActivity = this

        progressBarHelper = ProgressBarHelper(mActivity)

        btn_login.setOnClickListener(this)
        text_registration.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v) {
            btn_login -> loginAccount()
            text_registration -> RegistrationActivity.startActivity(mActivity)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the dialog is hidden here; the button stays disabled until the observer next
        // receives a result.
        progressBarHelper?.dismissDialog()
    }

    private fun loginAccount() {
        val memberName = edit_text_id?.text.toString()
        val password = edit_text_password?.text.toString()
        // The checks run in field order, so with both fields empty only the member-name message is
        // shown.
        if (memberName.isEmpty()) {
            Toast.makeText(
                mActivity,
                getString(R.string.login_name_empty),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        if (password.isEmpty()) {
            Toast.makeText(
                mActivity,
                getString(R.string.password_empty),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Disabling the button stops a second tap from starting a parallel request while one is
        // pending.
        btn_login.isEnabled = false
        progressBarHelper?.showProgressBar()
        loginAccount(memberName, password)
    }

    /**
     * Called by the button handler and by each delayed retry, always with the same credentials.
     */
    internal fun loginAccount(memberName: String, password: String) {
        accountViewModel.loginAccount(memberName, password)
            .observe(this, object : Observer<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> {
                override fun onChanged(result: ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>) {
                    if (result is ResultMapper.Success) {
                        val body = result.data.body()
                        when (body?.code) {
                            0 -> {
                                // Only the first element of the returned array supplies the ids.
                                val sessionId = body.data?.get(0)?.session_id
                                val refreshId = body.data?.get(0)?.refresh_id
                                UserPreference(mActivity).setSessionId(sessionId)
                                UserPreference(mActivity).setRefreshId(refreshId)
                                MyApplication.sessionID = sessionId!!
                                MyApplication.refreshID = refreshId!!
                                MainActivity.startActivity(mActivity)
                            }
                            21, 22, 23 -> {
                                // Retry after a short delay; the progress bar stays shown
                                handler.postDelayed({
                                    loginAccount(memberName, password)
                                }, 2000)
                                // Returning here skips the dismissal and re-enabling below, so the
                                // button stays disabled until a later attempt finishes.
                                return@onChanged
                            }
                            else ->
                                Toast.makeText(mActivity,
                                    body?.msg,
                                    Toast.LENGTH_LONG).show()
                        }
                    } else if (result is ResultMapper.Error) {
                        Toast.makeText(
                            mActivity,
                            getString(R.string.no_network),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Reached for every outcome except a retry, including code 0 and a null body.
                    progressBarHelper?.dismissDialog()
                    btn_login.isEnabled = true
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
