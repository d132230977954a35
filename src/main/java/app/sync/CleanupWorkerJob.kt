/*
 * A nonzero taskId sends a "cleanupOcrRequests" event through the worker's board repository, which
 * is cast to SyncController. A zero taskId calls the resource cleaner's cleanup directly.
 */
package app.sync

import app.persistence.Database
import app.storage.BoardStore
import appsupport.Benchmark
import com.quaranix.postit.persistence.ResourceCleanerWorker

class CleanupWorkerJob(private val worker: ResourceCleanerWorker, private val taskId: Int) {
    suspend fun run(): Any? = if (taskId != 0) {
        @Suppress("UNCHECKED_CAST")
        (worker.resourceCleaner.boardRepository as SyncController)
            .sendEvent("cleanupOcrRequests", FileCleanupLambda(4, null) as suspend (BoardStore, Database, Benchmark) -> Any)
    } else {
        worker.resourceCleaner.cleanup()
    }
}
