/*
 * Loads the stored ids into MyApplication before any request, then either opens LoginActivity at
 * once or calls AccountViewModel to refresh the session and acts on the reply's code. The reply is
 * observed with this activity as lifecycle owner. Codes 21 to 23 queue another refresh on handler
 * after 2000 ms, and onDestroy drops any refresh still queued.
 */
package com.lorvaria.joyfulwalk.ui.launch

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.ui.login.LoginActivity

/**
 * The launcher. Puts the ids that LoginActivity stored back into MyApplication; with a stored
 * refresh id it refreshes the session and opens MainActivity; a refused refresh id (101) logs
 * out, anything else opens LoginActivity.
 */
class LaunchActivity : AppCompatActivity() {
    private val accountViewModel = AccountViewModel()
    /**
     * Created while the activity is constructed on the main thread, so what it posts runs on the
     * main looper.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launchImage = ImageView(this)
        launchImage.setImageResource(R.drawable.launch_screen)
        setContentView(launchImage)

        val userPreference = UserPreference(this)
        // A missing stored id becomes an empty string, so the check below handles never-stored and
        // empty ids alike.
        MyApplication.sessionID = userPreference.sessionId ?: ""
        MyApplication.refreshID = userPreference.refreshId ?: ""
        if (MyApplication.refreshID.isEmpty()) {
            LoginActivity.startActivity(this)
        } else {
            updateSessionId()
        }
    }

    private fun updateSessionId() {
        accountViewModel.updateSessionId().observe(this, Observer { result ->
            if (result is ResultMapper.Success) {
                val body = result.data.body()
                // A null body, or a code not listed here, falls through to LoginActivity, as does
                // any result that is not a Success.
                when (body?.code) {
                    0 -> {
                        // Only the first entry of data is read; a missing entry gives null ids,
                        // which are written to the preferences as null and kept as empty strings
                        // in MyApplication.
                        val sessionId = body.data?.get(0)?.session_id
                        val refreshId = body.data?.get(0)?.refresh_id
                        UserPreference(this).setSessionId(sessionId)
                        UserPreference(this).setRefreshId(refreshId)
                        MyApplication.sessionID = sessionId ?: ""
                        MyApplication.refreshID = refreshId ?: ""
                        MainActivity.startActivity(this)
                        return@Observer
                    }
                    21, 22, 23 -> {
                        // Each retry calls updateSessionId on the view model again and observes
                        // the new answer. For example, a code 22 reply waits 2 s and then repeats
                        // this method.
                        handler.postDelayed({ updateSessionId() }, 2000)
                        return@Observer
                    }
                    101 -> {
                        LogoutUtil.logout(this)
                        return@Observer
                    }
                }
            }
            LoginActivity.startActivity(this)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
