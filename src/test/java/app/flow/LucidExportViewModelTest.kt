/*
 * Drives the Lucid export screen's view model end to end against a stub Lucid server. Each test
 * starts the app, takes its Hilt component and builds the view model from saved-state arguments.
 * The export test seeds a board, a group and a note, and stores a Lucid account from a real token
 * exchange. It then asks the view model for an export, runs the export service by hand and
 * inspects the upload the stub received. The other test points the API at an address it cannot
 * reach and expects the link to fail.
 */
package app.flow

import androidx.lifecycle.SavedStateHandle
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.di.ViewModelComponent
import app.export2.ExportComplete
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.navigation.OcrArguments
import app.note.DetectMode
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.lucid.api.LucidApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.export.lucid.LucidExportService
import com.quaranix.postit.startedApp
import exporting.ExportedBoard
import java.io.ByteArrayInputStream
import java.time.Instant
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.lucid.LucidServer

@RunWith(RobolectricTestRunner::class)
class LucidExportViewModelTest {
    /**
     * Points the Lucid API base-URL system property at the stub as soon as the test class is
     * built, so it is already set when a test starts the app and gets the API from its component.
     */
    private val server = LucidServer().also { System.setProperty(LucidApiModule.BASE_URL_PROPERTY, it.baseUrl) }

    @After
    fun tearDown() {
        // System properties are shared by the whole JVM. The property is therefore cleared after
        // each test, whichever value it then holds, so it cannot reach later tests.
        server.close()
        System.clearProperty(LucidApiModule.BASE_URL_PROPERTY)
    }

    /** The screen's view model exports the board for the linked Lucid account: the board lands on Lucid as a document with its group and note. */
    @Test
    fun linkedAccountsExportImportsTheBoardAsALucidDocument() {
        val app = startedApp()
        val component = (app as PostItApplication).generatedComponent() as AppComponent
        val board = ItemId(UUID.randomUUID())
        val database = component.databaseProvider.get()
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, NoteId(), DetectMode.GEOMETRIC_ONLY, null, null, group, null, "Ship it")
        runBlocking {
            // Gets a token from the stub through a real auth-code exchange, so the stored account
            // holds tokens the stub itself issued.
            val token = component.lucidApiProvider.get().exchangeAuthCode("code").body()!!
            component.accountsRepositoryProvider.get().updateLucidAccount {
                Accounts.Lucid(token.accessToken, token.refreshToken, Long.MAX_VALUE, Accounts.Lucid.User(LucidServer.USER_ID, LucidServer.ACCOUNT_ID, "a@b", "a", "A"))
            }
        }
        // The saved state carries the seeded board under the "arguments" key for the view model to
        // load.
        val viewModel = ViewModelComponent(component, null, SavedStateHandle(mapOf("arguments" to OcrArguments(board, false, null))))
            .hiltViewModelMap[LucidExportViewModel::class.java]!!.get() as LucidExportViewModel

        // The selected account and the board details both arrive asynchronously. Asserting before
        // they are in would read null or an empty replay cache.
        idleUntil { viewModel.selectedAccount.value != null && viewModel.latestBoardDetails.replayCache.isNotEmpty() }
        assertEquals("Retro", viewModel.latestBoardDetails.replayCache.single().first!!.name)
        val exports = component.lucidExportFlowsProvider.get()
        val id = viewModel.requestExportFlow(viewModel.selectedAccount.value!!.user.id)
        // Robolectric only records started services. The service started by the export request is
        // therefore built from that recorded intent, and its start command is run by hand.
        Robolectric.buildService(LucidExportService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idleUntil { exports.boardsById.getValue(id).value is ExportComplete }

        val document = server.documents.single()
        assertEquals(listOf("Retro", "lucidspark"), listOf(document.fields["title"], document.fields["product"]))
        val zip = ZipInputStream(ByteArrayInputStream(document.file))
        assertEquals("document.json", zip.nextEntry!!.name)
        val json = String(zip.readBytes())
        // Pulls every quoted "text" value out of document.json in order: the group title comes
        // first, then the note text.
        assertEquals(listOf("\"Ideas\"", "\"Ship it\""), Regex("\"text\":(\"[^\"]*\")").findAll(json).map { it.groupValues[1] }.toList())
        val result = exports.boardsById.getValue(id).value as ExportComplete
        // The expected edit link is the stub's base URL with lucidspark/, the document id and
        // /edit appended.
        assertEquals(ExportedBoard(document.id, "${server.baseUrl}lucidspark/${document.id}/edit"), result.createdBoards.values.single())
    }

    /** A sign-in whose token exchange finds no network ends in a failed link, not a crash. */
    @Test
    fun linkingWithoutANetworkFailsTheLink() {
        // Overrides the URL set by the field with port 1 on the loopback address, where the token
        // exchange cannot connect.
        System.setProperty(LucidApiModule.BASE_URL_PROPERTY, "http://127.0.0.1:1/")
        val component = (startedApp() as PostItApplication).generatedComponent() as AppComponent
        val viewModel = ViewModelComponent(component, null, SavedStateHandle(mapOf("arguments" to OcrArguments(ItemId(UUID.randomUUID()), false, null))))
            .hiltViewModelMap[LucidExportViewModel::class.java]!!.get() as LucidExportViewModel

        viewModel.linkAccount("code")
        // The failed link shows up as a LucidExportFailed prompt rather than as an exception out
        // of linkAccount.
        idleUntil { viewModel.ocrPrompt.value is LucidExportFailed }
    }
}
