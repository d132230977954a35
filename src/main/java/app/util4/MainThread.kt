package app.util4

import android.os.Handler
import android.os.Looper
import timber.log.Timber

/**
 * The main thread's handler, and the logger that DrawMode tells of calls made from another thread.
 */
object MainThread {
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    val logger = Logger

    object Logger {
        fun logError(message: String) {
            Timber.e(message)
        }
    }
}
