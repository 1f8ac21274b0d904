/*
 * Receiver type of the liveData builder block; CoroutineEmitter implements emit.
 */
package app.livedata

interface Emitter<T> {
    suspend fun emit(value: T)
}
