/*
 * Checks the liveData builder on Robolectric's main looper. It drives maybeRun and cancel of
 * BlockRunner only through adding and removing observers.
 */
package app.livedata

import android.os.Looper
import androidx.lifecycle.Observer
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveDataTest {
    /**
     * Runs every task already due on the main looper without moving its clock, so pending delays
     * stay pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun deliversWhatTheBlockEmitsToAnObserver() {
        val data = liveData { emit(1); emit(2) }
        val seen = mutableListOf<Int>()
        data.observeForever { seen += it }
        idle()
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun runsOnlyWhileObservedAndNeverRestartsAFinishedBlock() {
        var runs = 0
        val data = liveData { runs++; emit("done") }
        idle()
        assertEquals("the block waits for an observer", 0, runs)
        val observer = Observer<String> {}
        data.observeForever(observer)
        idle()
        // Removing and re-adding at once starts a timeout, then cancels it before it fires; the
        // block has already finished, so runs stays 1.
        data.removeObserver(observer)
        data.observeForever(observer)
        idle()
        assertEquals(1, runs)
    }

    @Test
    fun cancelsAfterTheTimeoutWithoutObserversAndRunsAgainForTheNext() {
        var starts = 0
        val never = CompletableDeferred<Unit>()
        // never.await keeps the block suspended, so it can end only by being cancelled.
        val data = liveData(timeoutInMs = 1000) { starts++; emit(starts); never.await() }
        val observer = Observer<Int> {}
        data.observeForever(observer)
        idle()
        data.removeObserver(observer)
        // 500 ms is under the 1000 ms timeout, so the next observer cancels the pending
        // cancellation and the block keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        data.observeForever(observer)
        idle()
        assertEquals("back within the timeout: the block goes on", 1, starts)
        data.removeObserver(observer)
        // 1500 ms passes the timeout with no observer, so the block is cancelled. The next
        // observer starts it again, starts becomes 2 and 2 is emitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        data.observeForever(observer)
        idle()
        assertEquals("after the timeout the block was cancelled and starts again", 2, starts)
        assertEquals(2, data.value)
    }
}
