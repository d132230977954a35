/*
 * Handles uncaught exceptions by always forwarding them to the wrapped default handler, when there
 * is one. The handling flag is set on the first call and never cleared.
 */
package appsupport

import android.os.Process

class CrashHandler(val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    var handling = false

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (!handling) try {
            handling = true
            t.name
            Process.myPid()
        } catch (ignored: Throwable) {
            defaultHandler?.uncaughtException(t, e)
            return
        }
        defaultHandler?.uncaughtException(t, e)
    }
}
