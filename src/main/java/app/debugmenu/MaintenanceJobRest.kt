package app.debugmenu

import android.content.Context
import app.sync.FileCleanupLambda
import app.sync.ResourceCleaner
import app.sync.sendEvent
import com.google.android.gms.internal.measurement.ThrowableUtils
import kotlin.time.TimeSource

/**
 * MaintenanceJob's type 1 (OCR requests): FileCleanupLambda's count of removed requests needs
 * Traversal, CountingVisitor and w_2, which no file holds; move it back into MaintenanceJob as they land.
 */
internal class MaintenanceJobRest(
    private val context: Context,
    private val navigationHandler: NavigationHandler,
) {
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
