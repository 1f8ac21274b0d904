/*
 * Delivers values into a CoroutineLiveData: each emit switches to the main-thread dispatcher,
 * awaits any pending cleanup on the live data, then sets its value.
 */
package app.livedata

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal class CoroutineEmitter<T>(
        var liveData: CoroutineLiveData<T>,
        context: CoroutineContext
) : Emitter<T> {
    /**
     * Main.immediate is added last, so it replaces any dispatcher in the supplied context.
     */
    private val context = context + Dispatchers.Main.immediate

    override suspend fun emit(value: T) = withContext(context) {
        liveData.awaitCleanup()
        liveData.value = value
    }
}
