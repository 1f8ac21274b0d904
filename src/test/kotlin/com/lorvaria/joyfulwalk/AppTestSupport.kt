package com.lorvaria.joyfulwalk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvaria.joyfulwalk.ui.login.LoginActivity
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.retrofit.service.LoginData
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.include.util.Utilities
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.time.Duration

/** One stand-in server for the whole run; the app's ApiFactory is pointed at it, for the API and the files, before its first use. */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer.start(0).also {
            System.setProperty("joyfulwalk.baseUrl", it.baseUrl())
            System.setProperty("joyfulwalk.fileUrl", it.baseUrl())
        }
    }
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: StandInServer get() = StandIn.server

    @Before
    fun freshServerAndApp() {
        server.reset()
        MyApplication.sessionID = ""
        MyApplication.refreshID = ""
    }

    /** Runs the main looper (and lets the app's IO threads answer) until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Lets requests in flight answer for [ms] of real time, running the main looper meanwhile. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Moves the main looper's clock on, e.g. past the screens' 2 s retry delay. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Logs in through the app's own service and keeps the ids as LoginActivity does. */
    fun login(memberName: String = "walker", password: String = "walk5678") {
        val u = Utilities()
        val timestamps = u.timestamps
        val nonce = u.generateNonce()
        val body = runBlocking {
            ApiFactory.accountService.loginAccount(LoginData(MyApplication.APP_Key, timestamps, nonce,
                    u.generateSign(timestamps, nonce), memberName, u.encryptPassword(password))).body()!!
        }
        check(body.code == 0) { "login failed: ${body.msg}" }
        val info = body.data!![0]
        MyApplication.sessionID = info.session_id!!
        MyApplication.refreshID = info.refresh_id!!
        UserPreference(RuntimeEnvironment.getApplication()).apply {
            sessionId = info.session_id
            refreshId = info.refresh_id
        }
    }

    /** The activity that [from] started last, created and shown. */
    fun <T : Activity> startedActivity(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}

/** The texts of the visible TextViews under [view], in layout order. */
fun visibleTexts(view: View): List<String> {
    if (!view.isShown) return emptyList()
    if (view is TextView) return listOfNotNull((view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString())?.takeIf { it.isNotBlank() })
    if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    return emptyList()
}

/** The rows of a RecyclerView as their visible texts. */
fun rows(list: RecyclerView): List<List<String>> = (0 until list.childCount).map { visibleTexts(list.getChildAt(it)) }

/** Asserts that [from] logged out: it started the login screen and closed. */
fun assertLoggedOut(from: Activity) {
    assertEquals(LoginActivity::class.java.name, shadowOf(from).nextStartedActivity?.component?.className)
    assertTrue(from.isFinishing)
}
