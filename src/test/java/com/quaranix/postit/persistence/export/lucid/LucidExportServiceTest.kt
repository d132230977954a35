/*
 * Checks a Lucid export against a local stub server: a board row is inserted, the export is
 * started through the app's export flows, and the service that this start queued is run by hand
 * until the export's state flow reports failure. The stub server is built first, because it puts
 * its address in the system property named by the Lucid API module. tearDown closes the server and
 * clears that property, so the next test starts without it. The test then checks the failure
 * reason, that the server holds no documents, and the title of the failure notification.
 */
package com.quaranix.postit.persistence.export.lucid

import android.app.NotificationManager
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.export2.ExportFailed
import app.export2.FailureReason
import app.geo.ItemId
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.api.LucidApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import java.time.Instant
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.lucid.LucidServer

@RunWith(RobolectricTestRunner::class)
class LucidExportServiceTest {
    /**
     * Field initializers run in order, so the base URL is set before startedApp() builds the app
     * and its component below.
     */
    private val server = LucidServer().also { System.setProperty(LucidApiModule.BASE_URL_PROPERTY, it.baseUrl) }
    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val board = ItemId(UUID.randomUUID())

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)
    }

    /** Starts the export of [board] as the app does and runs the started service until the export ends. */
    private fun export(): Pair<String, Any?> {
        val exports = component.lucidExportFlowsProvider.get()
        val id = exports.export(LucidServer.USER_ID, setOf(board))
        // exports.export queued a service start on the app. nextStartedService takes that intent,
        // and create() followed by startCommand(0, 1) runs the service with flags 0 and start id
        // 1.
        Robolectric.buildService(LucidExportService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The wait ends only on ExportFailed, the one end state this test expects.
        idleUntil { exports.boardsById.getValue(id).value.let { it is ExportFailed } }
        return id to exports.boardsById.getValue(id).value
    }

    /** Without a linked Lucid account the import is refused: the export fails, no document is made, and with no screen shown a notification says so. */
    @Test
    fun refusedImportFailsTheExport() {
        component.databaseProvider.get().boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)

        val (id, state) = export()
        assertEquals(ExportFailed(FailureReason.UNKNOWN), state)
        assertEquals(emptyList<LucidServer.Document>(), server.documents)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification may be posted after the state changes, so the test waits for it. It is
        // looked up with the export id as its tag and 6 as its id.
        idleUntil { notifications.getNotification(id, 6) != null }
        val failed = notifications.getNotification(id, 6)
        assertEquals(app.getString(R.string.export_lucidExportFailed_title), shadowOf(failed).contentTitle)
    }
}
