/*
 * Sends log lines and exceptions to Firebase Crashlytics. While enabled is true, it also keeps the
 * most recent 3000 lines in memory. log formats a priority letter, tag and message, and logEvent
 * builds that message from an ExecutorEvent. logException records the throwable and, when enabled,
 * buffers its description and one line per stack frame. Every buffered line passes through
 * addToBuffer.
 */
package app.telemetry

import android.util.Log
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.events.CameraEvent
import app.events.ContentUuid
import app.events.DrawingImageUuid
import app.executors2.ExecutorEvent

class Logger2 {

    /** The collected lines, oldest first; read and written under its own lock. */
    val buffer = ArrayDeque<String>()

    /**
     * Governs only the in-memory buffer; Crashlytics receives logs and exceptions either way.
     */
    var enabled = false

    fun logException(
        e: Throwable,
        message: String? = null,
    ) {
        // With a message, the exception is recorded with that message and ERROR priority attached
        // as custom keys.
        if (message != null) {
            CustomKeysAndValues.Builder()
                .putString("message", message)
                .putInt("priority", Log.ERROR)
                .build()
                .also { FirebaseCrashlytics.getInstance().recordException(e, it) }
        } else {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        if (enabled) {
            // Holding the lock for the whole trace keeps an exception's frames together. The
            // nested lock taken in addToBuffer is the same monitor, which the thread can take
            // again.
            synchronized(buffer) {
                addToBuffer("Exception: ${e.toString()}")
                e.stackTrace.forEach {
                    addToBuffer("\tat $it")
                }
            }
        }
    }

    fun logEvent(event: ExecutorEvent) {
        log(
            tag = event.tag(),
            priority = Log.INFO,
            msg = buildString {
                // Only these three event types add text; any other event contributes only its
                // details.
                when (event) {
                    is CameraEvent -> {
                        append("${event.camera.id} ${event.camera.label}: ")
                        append("${event.orientation?.code} ${event.orientation?.description}")
                    }

                    is ContentUuid -> {
                        append("screen: ${event.screen}, state: ${event.state}")
                    }

                    is DrawingImageUuid -> {
                        append(event.text)
                    }
                }

                if (event.details().isNotEmpty()) {
                    append(" (${event.details()})")
                }
            },
        )
    }

    fun log(tag: String, priority: Int, msg: String) {
        // An unknown priority is shown as '?'.
        val typeLetter = when (priority) {
            Log.ASSERT -> 'A'
            Log.DEBUG -> 'D'
            Log.ERROR -> 'E'
            Log.INFO -> 'I'
            Log.VERBOSE -> 'V'
            Log.WARN -> 'W'
            else -> '?'
        }
        // For example, priority INFO, tag "Cam" and message "ok" give "I/Cam ok". The capacity
        // allows for the letter, the slash and the space.
        val string = buildString(tag.length + msg.length + 3) {
            append(typeLetter)
            append('/')
            append(tag)
            append(' ')
            append(msg)
        }

        FirebaseCrashlytics.getInstance().log(string)
        addToBuffer(string)
    }

    fun addToBuffer(message: String) {
        if (enabled) {
            synchronized(buffer) {
                // When the buffer is full, the oldest line is dropped before the new one is added,
                // so the buffer never holds more than 3000 lines.
                if (buffer.size >= 3000) {
                    buffer.removeFirst()
                }
                buffer.addLast(message)
            }
        }
    }
}
