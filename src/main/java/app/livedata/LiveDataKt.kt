/*
 * Builds a LiveData backed by a CoroutineLiveData, which runs the given suspending block in the
 * given context; timeoutInMs defaults to 5000 ms.
 */
package app.livedata

import androidx.lifecycle.LiveData
import kotlin.BuilderInference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.experimental.ExperimentalTypeInference

@OptIn(ExperimentalTypeInference::class)
public fun <T> liveData(
        context: CoroutineContext = EmptyCoroutineContext,
        timeoutInMs: Long = 5000L,
        @BuilderInference block: suspend Emitter<T>.() -> Unit
): LiveData<T> = CoroutineLiveData(context, timeoutInMs, block)
