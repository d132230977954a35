package app.util4

import app.threads.MainHandler
import timber.log.Timber

/**
 * The main thread's handler, and the logger that DrawMode tells of calls made from another thread.
 */
object MainThread {
    val mainHandler get() = MainHandler.handler
    val logger = Logger

    object Logger {
        fun logError(message: String) {
            Timber.e(message)
        }
    }
}
