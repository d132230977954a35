/*
 * Round-trips boards through the archive export provider. A board is read through its content URI
 * on a worker thread into a cache file, which is then opened as an archive or fed back to the
 * importer. The first test compares the exported welcome board and its note images with the
 * database and image store. The second builds a photographed board row by row, exports it, deletes
 * it and imports it back. Collaborators come from the application's generated component.
 */
package app.board

import android.graphics.Bitmap
import android.graphics.Typeface
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import importresult.Success
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import app.archive.importer.CloudSyncTracker
import app.board.export.ViewMode
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.factory.ArchiveOpener
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.welcomeBoard
import java.io.File
import java.util.concurrent.Executors
import okio.buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import rennenix.TextFitter

/** A board shared as a Post-it archive (the export provider's archive exporter) reads back as the same board. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardArchiveExportTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The casts fail if the Robolectric application is not PostItApplication or its component is
     * not AppComponent.
     */
    private val component = (context as PostItApplication).generatedComponent() as AppComponent

    /**
     * This is a getter, so each access asks the provider again; the cast exposes loadBoardModel.
     */
    private val exporter get() = component.postItArchiveBoardExporterProvider.get() as BoardFileExporter

    /**
     * Every call writes the same cache file, replacing the previous share.
     */
    private fun share(board: ItemId, name: String) = File(context.cacheDir, "shared.postit").also { file ->
        val uri = BoardExport(board, name, ViewMode.POST_IT_ARCHIVE).toUri()
        // Other apps reach the provider on binder threads; its file work refuses the main thread.
        Executors.newSingleThreadExecutor().submit { context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } } }.get()
    }

    @Test
    fun exportedArchiveReadsBack() {
        val board = component.welcomeBoard()
        val file = share(board.uuid, board.name)

        ArchiveOpener.open(file, false, TextFitter(Typeface.DEFAULT), CloudSyncTracker(false)).use { archive ->
            val read = archive.readBoard()
            // The model loaded from the database is the reference, and the archive must read back
            // equal to it.
            val stored = exporter.loadBoardModel(board.uuid)
            assertEquals(stored, read)
            assertEquals(3, read.groups.sumOf { it.notes.size })
            // Each note's image bytes in the archive must match the stored full-size file byte for
            // byte.
            read.groups.flatMap { it.notes }.forEach { note ->
                assertArrayEquals(component.imageStoreProvider.get().noteImageFile(note.contentUuid, ImageSize.FULL).readBytes(),
                    archive.contentFlow(note.contentUuid).buffer().use { it.readByteArray() })
            }
        }
    }

    /** The archive of a photographed board (a capture, a title note, an OCR request) imports back as it was. */
    @Test
    fun capturedBoardImportsBack() {
        val database = component.databaseProvider.get()
        val images = component.imageStoreProvider.get()
        val board = ItemId(UUID.randomUUID())
        val group = ParcelableUuid2(UUID.randomUUID())
        val capture = FolderId(UUID.randomUUID())
        val note = SyncId(UUID.randomUUID())
        val request = ClientId(UUID.randomUUID())
        val (title, content) = NoteId(UUID.randomUUID()) to NoteId(UUID.randomUUID())
        // Real 40 × 20 JPEG files are written for the capture and both note images; the capture
        // row below records the same 40 × 20 size.
        listOf(images.imageFile(capture), images.noteImageFile(title, ImageSize.FULL), images.noteImageFile(content, ImageSize.FULL)).forEach { file ->
            file.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val corners = Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Wall", Instant.EPOCH, null, false, null, null, SyncState.NONE, null, null, null, null, null, null)
        // The capture's JSON lists note E1, the same key that the note row below carries as its
        // second argument.
        database.captureQueries.insertCapture(capture, null, Instant.EPOCH, 40, 20, 0.5, "r1", """{"version":{"major":1,"minor":0},"notes":[{"uuid":"E1","info":{}}]}""", board)
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        database.groupDao.insertGroupTitleNote(group, null, 3f, 4f, SizeClass.entries.last(), corners, true, null, title, DetectMode.BACKGROUND_SEPARATION, "Ideas", null, "Ideas")
        database.noteDao.insertNote(note, "E1", 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0f, corners, false, null, content,
            DetectMode.GEOMETRIC_ONLY, null, capture, group, null, null)
        // An OCR request and the note's recognised text tie the note, the request and its content
        // image together.
        database.noteQueries.insertOcrRequest(request, Instant.EPOCH, "cloud", "android")
        database.noteQueries.insertNoteOcrInfo(note, request, content, "Ship it", null, 0.9f)
        val file = share(board, "Wall")
        // The model is read before the deletion, so the re-imported board has something to be
        // compared with.
        val stored = exporter.loadBoardModel(board)
        // With the board row deleted, the import must rebuild everything that loadBoardModel
        // reads.
        database.boardQueries.deleteBoards(listOf(board))

        assertTrue(runBlocking { component.welcomeBoardImporterProvider.get().import(file, board, true, true) } is Success)
        assertEquals(stored, exporter.loadBoardModel(board))
        // The capture comes back under its original UUID.
        assertEquals(listOf(capture), database.captureQueries.selectByBoard(board).executeAsList().map { it.uuid })
    }
}
