/*
 * Implements DisposableHandle with a suspending onCleanup, which CoroutineLiveData.awaitCleanup
 * awaits before dropping it.
 */
package app.livedata

import kotlinx.coroutines.DisposableHandle

internal class CleanupCallback : DisposableHandle {
    suspend fun onCleanup() {
        throw kotlin.NullPointerException()
    }

    override fun dispose() {
        throw kotlin.NullPointerException()
    }
}
