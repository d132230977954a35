package app.util

/**
 * Something set up that can be undone.
 */
interface Cancelable {
    fun cancel()
}
