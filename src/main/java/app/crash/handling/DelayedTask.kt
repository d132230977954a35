/*
 * Runs one of three deferred jobs chosen by the type code that each constructor fixes, all
 * carrying the timestamp and thread id they were created with. Type 0 re-posts itself as type 1 on
 * the host's handler. Type 1 forwards the event to the stage's dispatcher. Type 2 keeps the shared
 * DownloadTracker session up to date: it starts a session, starts a new one after a long gap, or
 * counts an interruption, then stores the event time and persists.
 */
package app.crash.handling

import android.content.Context
import androidx.recyclerview.widget.SessionRecord
import app.download.DownloadStore
import app.download.DownloadTracker
import app.renderer.RendererSettings
import app.sdk.AppContextHolder

/**
 * callerContext is a ResolutionInfo for types 0 and 1 and a Context for type 2, so run's casts
 * hold only when each type is paired with the matching constructor.
 */
class DelayedTask private constructor(
    @JvmField val type: Int,
    @JvmField val timestamp: Long,
    @JvmField val threadId: String,
    @JvmField val callerContext: Any
) : Runnable {

    constructor(timestamp: Long, threadId: String, context: Context) :
            this(2, timestamp, threadId, context)

    constructor(task: ResolutionInfo, timestamp: Long, threadId: String, type: Int) :
            this(type, timestamp, threadId, task)

    override fun run() {
        when (type) {
            // Hand the work over to the host's handler
            0 -> {
                val task1 = callerContext as ResolutionInfo
                val timestamp = this.timestamp
                val threadId = this.threadId
                val handler = task1.host.handler
                // The check-and-dispatch step runs later from the host's handler rather than now,
                // and it keeps the original timestamp, not the time it was posted.
                val childTask = DelayedTask(task1, timestamp, threadId, 1)
                handler.post(childTask)
            }

            // Dispatch unless an uncaught exception is being handled
            1 -> {
                val timestamp = timestamp
                val threadId = threadId
                val holder = callerContext as ResolutionInfo
                holder.stage.run {
                    val handler = uncaughtHandler
                    // While the uncaught handler is handling an exception, the event is dropped
                    // and never retried.
                    if (handler == null || !handler.handlingException.get()) {
                        val source = eventSource
                        val dispatcher = source.dispatcher
                        dispatcher.onEvent(timestamp, threadId)
                    }
                }
            }

            else -> {
                val timestamp = timestamp
                val threadId = threadId
                val context = callerContext as Context
                // This is null when there is no session or the session has no last event time. A
                // session without a last event time skips both branches below and only gets its
                // time set.
                val duration = DownloadTracker.let {
                    if (it.session == null) null else
                        (it.session!!.lastEventTime as Long?)
                }
                val tracker = DownloadTracker

                // Begin a session
                if (tracker.session == null) {
                    tracker.session = SessionRecord(timestamp, null)
                    val key = tracker.sessionKey
                    DownloadStore.save(context, threadId, key)
                } else if (duration != null) {
                    val delta = timestamp - duration
                    tracker.run {

                        // Detect session break
                        val settings = RendererSettings.getSettings(AppContextHolder.getApplicationId())
                        val seconds = settings?.threshold ?: 60
                        // The threshold is in seconds and delta is in milliseconds. With the
                        // default 60, a delta of 90_000 starts a new session, 5_000 counts an
                        // interruption, and 500 changes nothing.
                        if (delta > seconds * 1000) {
                            // The old session is flushed before it is replaced, so its data goes
                            // out with the previous session key.
                            DownloadStore.flush(threadId, session, sessionKey)
                            val key = sessionKey
                            DownloadStore.save(context, threadId, key)
                            session = SessionRecord(timestamp, null)
                        } else if (delta > 1_000) session?.let { it.interruptions++ }
                    }
                }

                // Update session
                DownloadTracker.session?.lastEventTime = timestamp

                // Persist the session
                DownloadTracker.session?.persist()
            }
        }
    }
}
