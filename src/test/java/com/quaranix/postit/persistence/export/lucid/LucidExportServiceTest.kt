package com.quaranix.postit.persistence.export.lucid

import app.content.ParcelableUuid2
import app.di.AppComponent
import app.export2.ExportComplete
import app.export2.ExportFailed
import app.export2.FailureReason
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.lucid.api.LucidApiModule
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.accounts.Accounts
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
class LucidExportServiceTest {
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
    private fun export(): Any? {
        val exports = component.lucidExportFlowsProvider.get()
        val id = exports.export(LucidServer.USER_ID, setOf(board))
        Robolectric.buildService(LucidExportService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idleUntil { exports.boardsById.getValue(id).value.let { it is ExportComplete || it is ExportFailed } }
        return exports.boardsById.getValue(id).value
    }

    /** J17: the board is imported into the linked Lucid account as a document with its group and note, and the export ends with its link. */
    @Test
    fun boardIsImportedAsALucidDocument() {
        val database = component.databaseProvider.get()
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        database.noteDao.insertNote(SyncId(UUID.randomUUID()), null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, NoteId(), DetectMode.GEOMETRIC_ONLY, null, null, group, null, "Ship it")
        runBlocking {
            val token = component.lucidApiProvider.get().exchangeAuthCode("code").body()!!
            component.accountsRepositoryProvider.get().updateLucidAccount {
                Accounts.Lucid(token.accessToken, token.refreshToken, Long.MAX_VALUE, Accounts.Lucid.User(LucidServer.USER_ID, LucidServer.ACCOUNT_ID, "a@b", "a", "A"))
            }
        }

        val result = export() as ExportComplete

        val document = server.documents.single()
        assertEquals(listOf("Retro", "lucidspark"), listOf(document.fields["title"], document.fields["product"]))
        val zip = ZipInputStream(ByteArrayInputStream(document.file))
        assertEquals("document.json", zip.nextEntry!!.name)
        val json = String(zip.readBytes())
        assertEquals(listOf("\"Ideas\"", "\"Ship it\""), Regex("\"text\":(\"[^\"]*\")").findAll(json).map { it.groupValues[1] }.toList())
        assertEquals(ExportedBoard(document.id, "${server.baseUrl}lucidspark/${document.id}/edit"), result.createdBoards.values.single())
    }

    /** Without a linked Lucid account the import is refused: the export fails and no document is made. */
    @Test
    fun refusedImportFailsTheExport() {
        component.databaseProvider.get().boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)

        assertEquals(ExportFailed(FailureReason.UNKNOWN), export())
        assertEquals(emptyList<LucidServer.Document>(), server.documents)
    }
}
