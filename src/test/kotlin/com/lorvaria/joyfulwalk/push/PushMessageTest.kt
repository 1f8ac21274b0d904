/*
 * Checks that the manifest routes the messaging event to MyFirebaseMessagingService. It then feeds
 * the service a new token and two messages directly. Only the message with a data map posts a
 * notification. Its "id" value becomes the notification id, its "message" value becomes the text
 * under the title "News", it goes on a channel named "JoyfulWalk", and tapping it opens
 * LaunchActivity.
 */
package com.lorvaria.joyfulwalk.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.include.notification.MyFirebaseMessagingService
import com.lorvaria.joyfulwalk.ui.launch.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushMessageTest : AppTest() {
    @Test
    fun aDataMessagePostsANotificationThatOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        assertEquals(MyFirebaseMessagingService::class.java.name, app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name)

        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("a-new-token")
        service.onMessageReceived(RemoteMessage("sender", mapOf("id" to "7", "message" to "A walk in the park on Sunday"), null))
        // A message with only a notification body and no data must post nothing; the count of one
        // below proves this.
        service.onMessageReceived(RemoteMessage("sender", null, "only a notification body"))

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(1, shadowOf(manager).size())
        // The notification is looked up under 7, the "id" value of the data message.
        val notification = shadowOf(manager).getNotification(7)
        assertEquals("JoyfulWalk", manager.getNotificationChannel(notification.channelId).name)
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("A walk in the park on Sunday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(LaunchActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }
}
