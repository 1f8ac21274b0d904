package app.livedata

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs block while liveData is observed. Once it has no active observer for timeoutInMs, the
 * running block is cancelled, so the next observer starts it again; a block that finished calls
 * onDone and is not run again.
 */
internal class BlockRunner<T>(
        private val liveData: CoroutineLiveData<T>,
        private val block: suspend Emitter<T>.() -> Unit,
        private val timeoutInMs: Long,
        private val scope: CoroutineScope,
        private val onDone: () -> Unit
) {
    private var runningJob: Job? = null
    private var cancellationJob: Job? = null

    fun maybeRun() {
        cancellationJob?.cancel()
        cancellationJob = null
        if (runningJob != null) return
        runningJob = scope.launch {
            val emitter = CoroutineEmitter(liveData, coroutineContext)
            block(emitter)
            onDone()
        }
    }

    fun cancel() {
        if (cancellationJob != null) return
        cancellationJob = scope.launch(Dispatchers.Main.immediate) {
            delay(timeoutInMs)
            if (!liveData.hasActiveObservers()) {
                runningJob?.cancel()
                runningJob = null
            }
        }
    }
}
