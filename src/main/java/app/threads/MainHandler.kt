package app.threads

import android.os.Handler
import android.os.Looper

/** The handler of the main thread, shared by everything that posts work there. */
object MainHandler {

    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
