/*
 * Hosts the bottom-navigation screen and makes sure the server knows this device's current
 * Firebase instance token. onCreate binds the navigation view to the nav host, then asks Firebase
 * for the instance ID. When that token differs from the one kept in UserPreference, it is sent
 * through AccountViewModel. The new token is stored locally only after a Success result whose body
 * code is 0, so a rejected or failed attempt is retried on a later launch. The companion opens
 * this activity from another activity and finishes the caller.
 */
package com.lorvaria.joyfulwalk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    /**
     * Built directly in the field, so a new view model exists for each instance of this activity,
     * and all network calls here go through it.
     */
    private val accountViewModel = AccountViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // Bind the bottom navigation to the controller of the nav host fragment
        NavigationUI.setupWithNavController(navView, Navigation.findNavController(this, R.id.nav_host_fragment))
        //Firebase
        getFirebaseInstanceId()
    }

    private fun getFirebaseInstanceId() {
        val instance = FirebaseInstanceId.getInstance()
        instance.getInstanceId().addOnSuccessListener(object: OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(result: InstanceIdResult?) {
                val deviceToken = result!!.token
                val oldDeviceToken = UserPreference(this@MainActivity).getDeviceToken()
                println("deviceToken: " + deviceToken)
                println("oldDeviceToken: " + oldDeviceToken)
                // This comparison skips the network call when the token is unchanged; a refreshed
                // token differs from the saved one and is registered.
                if(deviceToken != oldDeviceToken) registerDeviceToken(deviceToken)
            }
        })
    }

    private fun registerDeviceToken(deviceToken: String) {
        // With this activity as the lifecycle owner, results stop arriving once it is destroyed;
        // any non-Success result is ignored and nothing is saved.
        accountViewModel.registerDeviceToken(deviceToken).observe(this, object: Observer<ResultMapper<Response<ResponseBody<Any>>>> {
            override fun onChanged(result: ResultMapper<Response<ResponseBody<Any>>>?) {
                if(result is ResultMapper.Success) {
                   // A response code of 0 means the server accepted the token
                   when(result.data.body()?.code) {
                        0 -> {
                            // The token is saved only here, so the next launch still sees a
                            // different token after a failure and tries again.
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
            val intent = Intent(context, MainActivity::class.java)
            (context as AppCompatActivity).startActivity(intent)
            // Finishing the caller removes it from the back stack, so Back does not return to it.
            context.finish()
        }
    }
}
