/*
 * Holds an optional EmitSource and an optional Owner.OwnerScope; release is its only operation.
 */
package app.livedata

internal class EmitterHolder {
    private var source: EmitSource? = null
    private var owner: Owner.OwnerScope? = null

    fun release() {
        throw kotlin.NullPointerException()
    }
}
