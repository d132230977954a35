package app.export

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.content.LoggingExceptionHandler
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Service which runs the work of each start command in a coroutine scope bound to the service.
 */
abstract class ExportService : Service() {

    /**
     * Both set in onCreate; valid only after it runs.
     */
    private lateinit var scope: CoroutineScope

    private lateinit var parentJob: CompletableJob

    private var exportJob: Job? = null

    protected abstract fun handleCommand(intent: Intent, scope: CoroutineScope)

    final override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        parentJob = Job()
        scope = CoroutineScope(Dispatchers.Default + parentJob)
    }

    final override fun onStartCommand(
        intent: Intent,
        @Suppress("UNUSED_PARAMETER")
        flags: Int,
        startId: Int
    ): Int {
        // Each command gets its own child job, so one command failing does not cancel the others
        // and onDestroy still cancels them all.
        val job = SupervisorJob(parentJob)
        val commandScope = scope + job
        val previousJob = exportJob
        if (previousJob != null) {
            // waits for the job of the previous command
            commandScope.launch(LoggingExceptionHandler.handler) {
                // Holds this command's job open until the earlier command's job ends, so stopSelf
                // calls happen in start order.
                previousJob.join()
            }
        }
        job.invokeOnCompletion {
            // stopSelf(startId) stops the service only if no newer command has started since.
            stopSelf(startId)
        }
        this.exportJob = job
        handleCommand(intent, commandScope)
        // Lets the job complete once every child launched for this command has finished.
        job.complete()
        // The system does not restart the service for commands lost if the process is killed.
        return START_NOT_STICKY
    }

    final override fun onDestroy() {
        super.onDestroy()
        parentJob.cancel()
    }
}
