/*
 * A Timber tree that feeds log calls into CrashReporting. A call with a throwable takes the
 * exception path at any priority. It goes to CrashReporting.logException, or to the delegate with
 * the leftover text attached when some remains. A call without a throwable is dropped when blank
 * or below CrashReporting.minLogPriority. While no delegate exists, each call is queued in
 * CrashReporting.pendingLogs behind an early-call error.
 */
package crashreporting

import android.util.Log
import timber.log.Timber.Tree
import app.telemetry.Logger2

object CrashlyticsLogTree : Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (t != null) {
            // The exception text is stripped from the message; an empty rest is logged as the exception alone.
            val msg = message.substringBefore(t.toString()).trim().toString().takeIf(String::isNotEmpty)

            // For example, "Sync failed java.net.SocketException: reset" with that exception
            // leaves "Sync failed". A message equal to t.toString() leaves nothing.
            if (msg == null) {
                CrashReporting.logException(tag, t)
            } else {
                val logger: Logger2 = CrashReporting.delegate ?: synchronized(CrashReporting.pendingLogs) {
                    CrashReporting.delegate ?: run {
                        val error = IllegalStateException("CrashReporting method called before initialization")
                        CrashReporting.pendingLogs.add { logException(error) }
                        CrashReporting.pendingLogs.add {
                            if (CrashReporting.shouldReport(t)) {
                                logException(t, msg)
                            } else {
                                log(tag ?: "NonCrucialError", Log.WARN, "$msg: $t")
                            }
                        }

                        return
                    }
                }

                // An exception that is not reportable is logged at WARN as text plus throwable,
                // such as "Sync failed: java.net.SocketException: reset".
                if (CrashReporting.shouldReport(t)) {
                    logger.logException(t, msg)
                } else {
                    logger.log(tag ?: "NonCrucialError", Log.WARN, "$msg: $t")
                }
            }
        } else {
            // Blank messages are ignored, and a missing tag becomes Post-it.
            val msg = message.trim().toString().takeIf(String::isNotEmpty) ?: return
            val logTag = tag ?: "Post-it"
            // The priority threshold applies only to messages without a throwable.
            if (priority >= CrashReporting.minLogPriority) {
                val logger: Logger2 = CrashReporting.delegate ?: synchronized(CrashReporting.pendingLogs) {
                    CrashReporting.delegate ?: run {
                        val error = IllegalStateException("CrashReporting method called before initialization")
                        CrashReporting.pendingLogs.add { logException(error) }
                        CrashReporting.pendingLogs.add { log(logTag, priority, msg) }

                        return
                    }
                }
                logger.log(logTag, priority, msg)
            }
        }
    }
}
