package app.threading

import android.os.Looper
import app.threads.MainHandler

/**
 * Runs [action] at once on the main thread, or posts it there from any other thread.
 */
fun runOnUiThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        MainHandler.handler.post(action)
    }
}
