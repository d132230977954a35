/*
 * Runs board storage tasks one at a time. enqueue stamps each task with the time it was queued,
 * sends it to an actor running on the IO dispatcher, and suspends until the task's result
 * completes. The actor executes each task with this store and the resource cleaner. The listener
 * sets are read through their Provided delegates.
 */
package app.storage

import android.content.Context
import android.os.SystemClock
import app.coroutines.createActor
import info.AppInfo
import app.inject.Provided
import app.enhance.data.WidgetUpdater
import app.inject.getValue
import app.storage.NoOpContextElement.INSTANCE as OperationContext
import app.persistence.Database
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class BoardStore internal constructor(
    val context: Context,
    scope: CoroutineScope,
    internal val database: Database,
    val appInfo: AppInfo,
    boardListeners: Provided<Set<BoardUpdateListener>>,
    noteListeners: Provided<Set<WidgetUpdater>>,
    resourceCleaner: Provided<ResourceCleaner>
) {
    val boardListeners: Set<BoardUpdateListener> by boardListeners
    val noteListeners: Set<WidgetUpdater> by noteListeners

    // Runs the queued tasks one after another; the context marks code running inside a task.
    private val updateQueue = scope.createActor<Task<*>>(Int.MAX_VALUE, Dispatchers.IO + OperationContext) {
        for (task in channel) {
            // A task's result is completed only here, so a caller's await in enqueue resumes after
            // this call has run the task.
            task.execute(this@BoardStore, resourceCleaner)
        }
    }

    suspend fun <T> enqueue(task: Task<T>): T {
        // A task that enqueued another task would wait on the queue that is busy running it. Calls
        // made from inside a task therefore fail with IllegalStateException.
        check(coroutineContext[OperationContext] == null) {
            "An operation cannot enqueue other operations as it would cause a deadlock"
        }
        // Uses the monotonic since-boot clock, so the stamp is not affected by wall-clock changes.
        task.enqueuedAt = SystemClock.elapsedRealtime()
        // NonCancellable keeps a cancelled caller from interrupting the hand-off, so the task
        // reaches the queue once sending has begun.
        withContext(NonCancellable) {
            updateQueue.send(task)
        }
        return task.result.await()
    }
}
