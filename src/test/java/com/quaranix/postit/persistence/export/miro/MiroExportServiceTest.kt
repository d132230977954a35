/*
 * Checks that a Miro export with a refused token fails cleanly. A board and a Miro account holding
 * the token "revoked" are stored, and the export service is started through the app's export flows
 * and run by hand until the state is ExportFailed. The test then checks that the reason is
 * INVALID_TOKEN, that the stored Miro accounts are empty, that the stub server made no board, and
 * the title of the failure notification. The stub server is the first field, so its base URL is in
 * the system property before the test builds the app. tearDown closes the server and clears the
 * property.
 */
package com.quaranix.postit.persistence.export.miro

import android.app.NotificationManager
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.export2.ExportFailed
import app.export2.FailureReason
import app.geo.ItemId
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.api.MiroApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.startedApp
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.miro.MiroServer

@RunWith(RobolectricTestRunner::class)
class MiroExportServiceTest {
    private val server = MiroServer().also { System.setProperty(MiroApiModule.BASE_URL_PROPERTY, it.baseUrl) }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(MiroApiModule.BASE_URL_PROPERTY)
    }

    /**
     * A token Miro refuses fails the export as INVALID_TOKEN and drops the stored Miro account, so the next export asks to sign in
     * again; with no screen shown a notification says the export failed.
     */
    @Test
    fun refusedTokenFailsTheExportAndDropsTheAccount() {
        // The app is built inside the test, after the server field has set the base URL.
        val app = startedApp()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        val board = ItemId(UUID.randomUUID())
        component.databaseProvider.get().boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)
        val account = Accounts.Miro("revoked", Accounts.Miro.User("u", "u@localhost", "U"), Accounts.Miro.Team("t", "T"))
        val accounts = component.accountsRepositoryProvider.get()
        // updateMiroAccount is a suspend call. The lambda ignores the current value and stores
        // this account under its id.
        runBlocking { accounts.updateMiroAccount(account.id) { account } }
        val exports = component.miroExportFlowsProvider.get()

        // startService returns the export id, which keys both the state flow and the failure
        // notification.
        val id = exports.startService(account.id, setOf(board))
        // Runs the service start that startService queued, with flags 0 and start id 1.
        Robolectric.buildService(MiroExportService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idleUntil { exports.flows.getValue(id).value is ExportFailed }

        assertEquals(ExportFailed(FailureReason.INVALID_TOKEN), exports.flows.getValue(id).value)
        // The miro map of the current accounts is empty once the refused account has been dropped.
        assertEquals(emptyMap<Any, Any>(), runBlocking { accounts.awaitCurrent() }.miro)
        assertEquals(emptyList<MiroServer.Board>(), server.boards)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Looked up with the export id as its tag and 4 as its id. The test waits for it because
        // it may come after the state change.
        idleUntil { notifications.getNotification(id, 4) != null }
        assertEquals(app.getString(R.string.export_miroExportFailed_title), shadowOf(notifications.getNotification(id, 4)).contentTitle)
    }
}
