/*
 * Routes crash-reporting calls to a Logger2 delegate and to Firebase Crashlytics, and filters out
 * exceptions not worth reporting. Each entry point first reads delegate. While it is null, the
 * call is queued in pendingLogs as a lambda with a Logger2 receiver, after an
 * IllegalStateException that records the early call, and the method returns. The null check is
 * repeated under the pendingLogs lock, so a delegate set meanwhile is used directly. logException
 * and CrashlyticsLogTree use shouldReport to choose between recording a throwable as an exception
 * and logging it as a warning.
 */
package crashreporting

import android.util.Log
import app.executors2.ExecutorEvent
import app.telemetry.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException

object CrashReporting {
    /**
     * Its nullness alone decides whether a call runs now or is queued.
     */
    internal var delegate: Logger2? = null
    /**
     * CrashlyticsLogTree drops messages that have no throwable and are below this priority.
     */
    internal var minLogPriority = Log.WARN

    /**
     * Holds calls made while delegate was null and also serves as the lock that guards them.
     */
    internal val pendingLogs: MutableList<Logger2.() -> Unit> = ArrayList(0)

    /** Record an [ExecutorEvent] that happened. */
    @Suppress("KotlinConstantConditions")
    fun recordEvent(event: ExecutorEvent) {
        val logger = delegate ?: synchronized(pendingLogs) {
            this.delegate ?: run {
                val error = IllegalStateException("CrashReporting method called before initialization")
                pendingLogs.add { logException(error) }
                // The lambda runs with a Logger2 receiver, so logEvent here is the logger's own
                // method.
                pendingLogs.add { logEvent(event) }

                return
            }
        }

        logger.logEvent(event)
    }

    /**
     * Takes an [Throwable] and returns whether it should be reported to third party crash reporting services.
     */
    internal fun shouldReport(e: Throwable): Boolean = when (e) {
        is SocketException,
        is CancellationException,
        is SSLException,
        is InterruptedException,
        is InterruptedIOException,
        -> false
        is UnknownHostException -> false
        is IOException -> Unit.takeUnless { e.message == "Canceled" }?.let { e.cause?.let(CrashReporting::shouldReport) ?: true } ?: false
        // Fall back to the cause for a more specific exception.
        else -> e.cause?.let(CrashReporting::shouldReport) ?: true
    }

    /**
     * Record an exception when it should be reported, otherwise log it as a warning.
     *
     * @param tag the TAG for the log
     * @param exception the [Throwable] to record
     */
    internal fun logException(tag: String?, exception: Throwable) {
        val logger = delegate ?: synchronized(pendingLogs) {
            this.delegate ?: run {
                val error = IllegalStateException("CrashReporting method called before initialization")
                pendingLogs.add { logException(error) }
                // This queues CrashReporting's overload, not the logger's, so shouldReport still
                // filters the exception when the lambda runs.
                pendingLogs.add { this@CrashReporting.logException(tag, exception) }

                return
            }
        }

        // For example, a RuntimeException caused by an SSLException is not reported. It is only
        // logged at WARN as its toString.
        if (shouldReport(exception)) {
            logger.logException(exception)
        } else {
            logger.log(tag ?: "NonCrucialError", Log.WARN, "$exception")
        }
    }

    /**
     * Logs a formatted message in crashlytics.
     *
     * @param format the format of the message
     * @param args the arguments passed in
     */
    fun logFormatted(format: String, vararg args: Any?) {
        val logger = delegate ?: synchronized(pendingLogs) {
            this.delegate ?: run {
                val error = IllegalStateException("CrashReporting method called before initialization")
                pendingLogs.add { logException(error) }
                pendingLogs.add { logFormatted(format, *args) }

                return
            }
        }

        // Locale.ROOT keeps number formatting the same on every device locale. A format that does
        // not fit args throws IllegalFormatException here.
        val fmt = String.format(Locale.ROOT, format, *args)

        // The text goes to the Crashlytics log and also to the delegate's buffer.
        FirebaseCrashlytics.getInstance().log(fmt)
        logger.addToBuffer(fmt)
    }

    fun setAttribute(attribute: Attribute) {
        if (delegate == null) {
            synchronized(pendingLogs) {
                if (delegate == null) {
                    val error = IllegalStateException("CrashReporting method called before initialization")
                    pendingLogs.add { logException(error) }
                    pendingLogs.add { setAttribute(attribute) }

                    return
                }
            }
        }

        // Both whens have no else branch, so a new Attribute subtype will not compile until it is
        // mapped in each.
        val key = when (attribute) {
            is AppRevision -> "appRevision"
            is AnnotationMatcherMarker -> "engineeringMode"
            is GitBranch -> "gitBranch"
            is DeviceType -> "deviceType"
        }
        // For example, GitBranch("main") sets gitBranch to main, and a marker with enabled false
        // sets engineeringMode to disabled.
        val value = when (attribute) {
            is AppRevision -> attribute.revision
            is AnnotationMatcherMarker -> if (attribute.enabled) "enabled" else "disabled"
            is GitBranch -> attribute.branch
            is DeviceType -> attribute.deviceType
        }

        FirebaseCrashlytics.getInstance().setCustomKey(key, value ?: "")
    }

    fun addAnnotationConfig(addConfig: Logger2.() -> Unit) {
        if (delegate == null) {
            synchronized(pendingLogs) {
                // Returns if the delegate appeared while waiting for the lock. Otherwise the error
                // and an empty placeholder lambda are queued.
                if (delegate != null) {
                    return
                }
                val error = IllegalStateException("CrashReporting method called before initialization")
                pendingLogs.add { logException(error) }
                pendingLogs.add { }
            }
        }
    }
}
