/*
 * Runs one developer maintenance task chosen by type, reporting progress and elapsed time through
 * toasts. Type 0 removes unused images, type 1 removes OCR requests through the sync controller,
 * and any other type imports welcome boards. Each task marks a monotonic clock before the work, so
 * wall-clock changes don't skew the reported milliseconds.
 */
package app.debugmenu

import android.content.Context
import app.archive.importer.BoardImporter
import app.content.ErrorReporter
import app.persistence.Database
import app.storage.BoardStore
import app.sync.FileCleanupLambda
import app.sync.ResourceCleaner
import app.sync.SyncController
import app.sync.sendEvent
import appsupport.Benchmark
import com.google.android.gms.internal.measurement.SettingsUi
import kotlinx.coroutines.CoroutineScope
import kotlin.time.TimeSource

class MaintenanceJob(
    private val context: Context,
    private val viewModel: DeveloperSettingsViewModel,
    private val type: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * A toast goes out before and after the work, and the removed count is whatever the cleaner
     * returns.
     */
    private suspend fun cleanupUnused() {
        SettingsUi.showToast(context, "Cleaning up unused images…")
        val start = TimeSource.Monotonic.markNow()
        val cleaner: ResourceCleaner = viewModel.resourceCleaner.get() as ResourceCleaner
        // Not wrapped in a try, so a failure here skips the final toast and reaches the caller.
        val removed = cleaner.cleanup()

        val duration = start.elapsedNow().inWholeMilliseconds
        val msg = "$removed images where removed in ${duration}ms."
        SettingsUi.showToast(context, msg)
    }

    private suspend fun importWelcomeBoards() {
        try {
            val start = TimeSource.Monotonic.markNow()
            // The view model's provider yields another lazy holder, so two get calls are needed to
            // reach the importer.
            val holder: dagger.Lazy<*> =
                viewModel.welcomeBoardImporter.get() as dagger.Lazy<*>
            val domainService: BoardImporter = holder.get() as BoardImporter
            domainService.importWelcomeBoards(false)
            val duration = start.elapsedNow().inWholeMilliseconds
            val msg = "Imported welcome boards in ${duration}ms"
            SettingsUi.showToast(context, msg)
        } catch (err: Exception) {
            ErrorReporter.logThrowable(err)
            val str = err.message
                ?: "Failed to import welcome boards"
            SettingsUi.showToast(context, str)
        }
    }

    private suspend fun cleanupOcrRequests() {
        SettingsUi.showToast(context, "Cleaning OCR Requests…")
        val start = TimeSource.Monotonic.markNow()
        val cleaner: ResourceCleaner = viewModel.resourceCleaner.get() as ResourceCleaner
        // Dispatches a named event with a cleanup lambda to the sync controller; the event's
        // result is shown as the removed count.
        @Suppress("UNCHECKED_CAST")
        val removed = (cleaner.boardRepository as SyncController).sendEvent("cleanupOcrRequests", FileCleanupLambda(4, null) as suspend (BoardStore, Database, Benchmark) -> Any)

        val duration = start.elapsedNow().inWholeMilliseconds
        val msg = "$removed requests where removed in ${duration}ms."
        SettingsUi.showToast(context, msg)
    }

    /**
     * The scope argument doesn't affect which task runs; only the type decides.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (this.type) {
            0 -> cleanupUnused()
            1 -> cleanupOcrRequests()
            else -> importWelcomeBoards()
        }
    }
}
