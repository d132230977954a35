/*
 * Declares a callback exposing a BitmapFlow context that receives an untyped result.
 */
package app.callback

interface ResultContinuation<T> {
    val context: BitmapFlow

    fun resumeWith(result: Any?)
}
