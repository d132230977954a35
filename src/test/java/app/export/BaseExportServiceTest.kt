/*
 * Checks that a cancel intent naming an export id stops the export running under that id.
 * TestExportService completes one deferred when its export starts and another when its export
 * coroutine is cancelled. The test waits on each deferred for at most five seconds.
 */
package app.export

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseExportServiceTest {

    class TestExportService : BaseExportService() {
        val started = CompletableDeferred<Unit>()
        val cancelled = CompletableDeferred<Unit>()

        override suspend fun startExport(exportId: String, arguments: Parcelable) {
            started.complete(Unit)
            try {
                // Suspends until cancelled, so only the cancel command can end this export.
                awaitCancellation()
            } finally {
                // finally runs on cancellation, which is how the test sees that the cancel took
                // effect.
                cancelled.complete(Unit)
            }
        }
    }

    @Test
    fun cancelCommandCancelsRunningExport() {
        val controller = Robolectric.buildService(TestExportService::class.java).create()
        val service = controller.get()
        // The export intent carries the id board-1 and an empty Bundle as its Parcelable
        // arguments.
        val export = Intent(BaseExportService.ACTION_EXPORT)
            .putExtra(BaseExportService.EXTRA_EXPORT_ID, "board-1")
            .putExtra(BaseExportService.EXTRA_ARGUMENTS, Bundle())
        service.onStartCommand(export, 0, 1)
        // Waits for the export to be running before cancelling, so the cancel reaches a live
        // export.
        runBlocking { withTimeout(5000) { service.started.await() } }

        // The cancel intent names the same export id and service class as the export it must stop.
        service.onStartCommand(BaseExportService.createCancelIntent(service, service.javaClass, "board-1"), 0, 2)

        runBlocking { withTimeout(5000) { service.cancelled.await() } }
        assertTrue(service.cancelled.isCompleted)
    }
}
