package com.lorvaria.joyfulwalk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.lorvaria.joyfulwalk.ui.launch.LaunchActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the app in its host, Robolectric, against the stand-in server,
 * prints the screen that shows with its visible texts and saves it as target/screen.png.
 * With -Dmember=NAME -Dpassword=PASSWORD it then logs in on that screen and shows the next one.
 * Not a test: Surefire runs it only when named, with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        println("server stand-in: " + server.baseUrl())
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        var screen: Activity = launch
        waitFor("the first screen") { shadowOf(launch).peekNextStartedActivity() != null }
        val intent = shadowOf(launch).nextStartedActivity
        screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val member = System.getProperty("member")
        if (member != null) {
            screen.findViewById<EditText>(R.id.edit_text_id).setText(member)
            screen.findViewById<EditText>(R.id.edit_text_password).setText(System.getProperty("password", ""))
            val from = screen
            from.findViewById<View>(R.id.btn_login).performClick()
            waitFor("login") { shadowOf(from).peekNextStartedActivity() != null }
            val next = shadowOf(from).nextStartedActivity
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            idleFor(1000)
            waitFor("the screen's data", 3000) { true }
        }
        show(screen)
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("screen: " + activity.javaClass.simpleName)
        visibleTexts(root).forEach { println("  " + it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: " + file.absolutePath)
    }
}
