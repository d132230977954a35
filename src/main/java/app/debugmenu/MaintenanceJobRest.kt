package app.debugmenu

import android.content.Context
import app.sync.FileCleanupLambda
import app.sync.ResourceCleaner
import app.sync.sendEvent
import com.google.android.gms.internal.measurement.ThrowableUtils
import kotlin.time.TimeSource

/**
 * MaintenanceJob's types 0 and 1 (unused images, OCR requests): they wait on app.sync.ResourceCleaner
 * (SYNC); move them back into MaintenanceJob as it lands.
 */
internal class MaintenanceJobRest(
    private val context: Context,
    private val navigationHandler: NavigationHandler,
) {
    private suspend fun cleanupUnused() {
        ThrowableUtils.showToast(context, "Cleaning up unused images…")
        val start = TimeSource.Monotonic.markNow()
        val cleaner: ResourceCleaner =
            (navigationHandler as AppContainer).databaseProvider.get() as ResourceCleaner
        // Exceptions from cleanup are not caught here; they propagate to whoever invoked the job.
        val removed = cleaner.cleanup()

        val duration = start.elapsedNow().inWholeMilliseconds
        val msg = "$removed images where removed in ${duration}ms."
        ThrowableUtils.showToast(context, msg)
    }

    private suspend fun cleanupOcrRequests() {
        ThrowableUtils.showToast(context, "Cleaning OCR Requests…")
        val start = TimeSource.Monotonic.markNow()
        val cleaner: ResourceCleaner =
            (navigationHandler as AppContainer).databaseProvider.get() as ResourceCleaner
        // The count shown in the toast is whatever sendEvent returns for this event.
        val removed = cleaner.boardRepository.sendEvent("cleanupOcrRequests", FileCleanupLambda(4, null))

        val duration = start.elapsedNow().inWholeMilliseconds
        val msg = "$removed requests where removed in ${duration}ms."
        ThrowableUtils.showToast(context, msg)
    }

}
