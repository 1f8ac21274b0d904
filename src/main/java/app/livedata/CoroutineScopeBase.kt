/*
 * Abstract CoroutineScope that leaves coroutineContext for subclasses to supply.
 */
package app.livedata

import kotlinx.coroutines.CoroutineScope

internal abstract class CoroutineScopeBase : CoroutineScope
