/*
 * Type of the source EmitterHolder keeps, exposing disposeSource and resumeSource.
 */
package app.livedata

internal class EmitSource {
    fun disposeSource() {
        throw kotlin.NullPointerException()
    }

    fun resumeSource() {
        throw kotlin.NullPointerException()
    }
}
