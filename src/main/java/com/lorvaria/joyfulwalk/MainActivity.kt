package com.lorvaria.joyfulwalk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.livedata.b0
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import f.f.a.a.k.e_2
import f.f.b.h.a
import k.r

class MainActivity : AppCompatActivity() {
    private val accountViewModel = AccountViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // Bind the bottom navigation to the controller of the nav host fragment
        e.p.y.a.a(navView, e.p.a.a(this, R.id.nav_host_fragment))
        //Firebase
        getFirebaseInstanceId()
    }

    /**
     * Fetches the current push token asynchronously and re-registers it with the server only when
     * it has changed.
     */
    private fun getFirebaseInstanceId() {
        val instance = FirebaseInstanceId.getInstance()
        instance.b().a(object: e_2<a> {
            override fun onSuccess(result: a?) {
                val deviceToken = result!!.token
                val oldDeviceToken = UserPreference(this@MainActivity).getDeviceToken()
                println("deviceToken: " + deviceToken)
                println("oldDeviceToken: " + oldDeviceToken)
                // Register only when the token differs from the stored one, so an unchanged token
                // costs no server call on each launch.
                if(deviceToken != oldDeviceToken) registerDeviceToken(deviceToken)
            }
        })
    }

    private fun registerDeviceToken(deviceToken: String) {
        accountViewModel.registerDeviceToken(deviceToken).a(this, object: b0<ResultMapper<r<ResponseBody<Any>>>> {
            override fun onChanged(result: ResultMapper<r<ResponseBody<Any>>>?) {
                if(result is ResultMapper.Success) {
                   // A response code of 0 means the server accepted the token
                   when(result.data!!.a()?.Code) {
                        0 -> {
                            // The token is saved only after the server answers with code 0, so a
                            // failed registration leaves the old value and the next launch tries
                            // again.
                            UserPreference(this@MainActivity).setDeviceToken(deviceToken)
                        }
                    }
                }
            }
        })
    }

    private fun testPushNotification(registerDeviceToken: String) {
        accountViewModel.testPushNotification(1,"test FCM notification", registerDeviceToken)
    }

    companion object {
        fun startActivity(context: Context) {
            // Precondition: context must be an AppCompatActivity, or the cast throws. The caller
            // is then finished, so it leaves the back stack.
            val intent = Intent(context, MainActivity::class.java)
            (context as AppCompatActivity).startActivity(intent)
            context.finish()
        }
    }
}
