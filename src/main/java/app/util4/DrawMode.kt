/*
 * Checks for the Android main thread and, only when already on it, queues a Runnable on
 * MainThread's handler; other threads get a logged error and an exception.
 */
package app.util4

import android.os.Looper

object DrawMode {
    val isOnMainThread: Boolean get() {
        // A thread without a Looper gets null from myLooper(), so it counts as not main.
        return Looper.getMainLooper() == Looper.myLooper()
    }

    fun runOnMainThread(action: Runnable) {
        if (!isOnMainThread) {
            MainThread.logger.logError("You must call this method on the main thread")
            throw NullPointerException()
        }
        // A zero delay still posts the action as a message, so it runs after the current call
        // returns, not inline.
        MainThread.mainHandler.postDelayed(action, 0L)
    }
}
