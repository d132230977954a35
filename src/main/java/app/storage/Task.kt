package app.storage

import android.os.SystemClock
import app.persistence.Database
import appsupport.Benchmark
import appsupport.TaggedBenchmark
import com.quaranix.postit.persistence.internals.DatabaseOperationFailedException
import app.inject.Provided
import kotlinx.coroutines.CompletableDeferred
import timber.log.Timber

/**
 * Unit of work that BoardStore runs against the database.
 */
abstract class Task<T> {
  /**
   * Minus one means the start time is not yet set.
   */
  var enqueuedAt = -1L

  val result = CompletableDeferred<T>()

  override fun toString(): String {
    // The simple class name is used for logging.
    return this.javaClass.simpleName
  }

  abstract val isReady: Boolean

  abstract suspend fun execute(store: BoardStore, database: Database, benchmark: Benchmark): T

  // One turn of the queue: runs the task, completes its result, and requests a sync when the
  // task says it is ready for one.
  internal suspend fun execute(store: BoardStore, resourceCleaner: Provided<ResourceCleaner>) {
    val trace = TaggedBenchmark("BoardStore")
    // Wait time is measured from enqueue to dequeue, so it excludes execution time.
    val waitedMS = SystemClock.elapsedRealtime() - enqueuedAt
    trace.startFormat("%s (waited %dms)", this, waitedMS)
    try {
      try {
        // A throwing task completes its result exceptionally instead of ending the queue.
        result.complete(execute(store, store.database, trace))
      } catch (e: Exception) {
        Timber.e(DatabaseOperationFailedException("Could not perform operation $this", e))
        result.completeExceptionally(e)
      }
      if (isReady) {
        resourceCleaner.get().requestSync()
      }
    } finally {
      trace.end()
    }
  }
}
