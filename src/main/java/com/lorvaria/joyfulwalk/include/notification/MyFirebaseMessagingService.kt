/*
 * Receives Firebase Cloud Messaging pushes and turns those with a data payload into high-priority
 * system notifications that open LaunchActivity when tapped. onMessageReceived reads the "id" and
 * "message" entries from the data map and passes them to sendNotification. sendNotification picks
 * a channel-based builder on Android O and later, then posts the notification under the numeric
 * id. Messages that carry only a notification payload are just logged, and a refreshed token is
 * only printed.
 */
package com.lorvaria.joyfulwalk.include.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.ui.launch.LaunchActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        println("From: " + remoteMessage!!.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) { //有內容
            println("Message Data: " + remoteMessage.data)

            // Both keys must be present, because a missing "id" or "message" throws at the !!
            // operator. The "id" value must also parse as an integer later, in sendNotification.
            var id: String = remoteMessage.data["id"]!!
            var message: String = remoteMessage.data["message"]!!

            sendNotification(id, message)
        } else {
            if (remoteMessage.notification != null) {
                println("Message Notification Body: " + remoteMessage.notification!!.body)
            }
        }
    }

    override fun onNewToken(token: String?) {
        println("Refreshed token: " + token)
    }

    private fun sendNotification(id: String, messageBody: String){
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(this, LaunchActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is updated in place rather than created anew.
        var pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        var builder: NotificationCompat.Builder

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, a notification needs a channel. Creating "channel-01" again on each
            // call does not add a second channel with the same id.
            val mChannel = NotificationChannel("channel-01", resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(mChannel)
            builder = NotificationCompat.Builder(this, "channel-01")

        } else {
            builder = NotificationCompat.Builder(this)
        }


        builder.setSmallIcon(R.drawable.skhwc_logo)
        builder.setContentTitle(resources.getString(R.string.title_news))
        builder.setContentText(messageBody)

        builder.setAutoCancel(true)
        builder.setDefaults(NotificationCompat.DEFAULT_ALL) // lights , vibrate , sound
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setContentIntent(pendingIntent)
        // Notifications posted with the same numeric id replace each other. For example, two
        // pushes with id "5" leave only one notification showing. A non-numeric id makes toInt
        // throw NumberFormatException.
        notificationManager.notify(id.toInt(), builder.build()) // 發出通知
    }
}
