package app.sync

import com.quaranix.postit.persistence.ResourceCleanerWorker

class CleanupWorkerJob(private val worker: ResourceCleanerWorker, private val taskId: Int) {
    /**
     * A nonzero id runs only the OCR request cleanup step, and zero runs the full resource
     * cleanup.
     */
    suspend fun run(): Any? = if (taskId != 0) {
        runCleanupStep(worker.resourceCleaner.boardRepository, "cleanupOcrRequests", CleanupTask(4, null))
    } else {
        worker.resourceCleaner.cleanup()
    }
}
