package app.livedata

import kotlin.coroutines.CoroutineContext

/**
 * What an EmitterHolder is owned by: a coroutine scope over the owner's context.
 */
internal object Owner {
    class OwnerScope(override val coroutineContext: CoroutineContext) : CoroutineScopeBase()
}
