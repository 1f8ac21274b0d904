/*
 * A MediatorLiveData that gets its values from a suspending block wrapped in a BlockRunner.
 * Becoming active calls the runner's maybeRun, and going inactive calls its cancel. Once the
 * runner reports done, these calls become no-ops.
 */
package app.livedata

import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

internal class CoroutineLiveData<T>(
        context: CoroutineContext,
        timeoutInMs: Long,
        block: suspend Emitter<T>.() -> Unit
) : MediatorLiveData<T>() {

    private var runner: BlockRunner<T>? = null

    private var cleanup: CleanupCallback? = null
    init {
        // Parenting to the caller's Job means cancelling that Job also cancels this scope.
        val supervisorJob = SupervisorJob(context[Job])
        // Later elements override earlier ones, so a dispatcher in context takes the place of
        // Main.immediate.
        val scope = CoroutineScope(Dispatchers.Main.immediate + context + supervisorJob)
        // onDone clears runner, so later onActive and onInactive calls skip it through the safe
        // call.
        runner = BlockRunner(
                liveData = this,
                    block = block,
                timeoutInMs = timeoutInMs,
                scope = scope,
                onDone = {
                    runner = null
                })
    }

    public override fun onActive() {
        super.onActive()
        runner?.maybeRun()
    }

    public override fun onInactive() {
        super.onInactive()
        runner?.cancel()
    }

    /**
     * CoroutineEmitter calls this before every value it sets; clearing the field stops a later
     * emit from awaiting the same callback.
     */
    suspend fun awaitCleanup() {
        cleanup?.onCleanup()
        cleanup = null
    }
}
