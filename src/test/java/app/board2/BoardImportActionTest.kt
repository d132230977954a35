/*
 * Runs board import actions through a real board store and database, with recorders standing in
 * for the store's listeners. The board listener, the widget updater and the resource cleaner each
 * log their calls. The tests can therefore see which boards and notes were announced and how many
 * cleaner calls happened. A fake importer inserts one group and one note with a fixed id, so the
 * announced note set is known in advance.
 */
package app.board2

import com.quaranix.postit.startedApp
import com.quaranix.postit.idleUntil
import android.content.Context
import app.archive.importer.BoardImporter
import app.enhance.data.WidgetUpdater
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.BoardModel
import app.note.DetectMode
import app.persistence.Database
import app.storage.BoardStore
import app.storage.BoardUpdateListener
import app.storage.ResourceCleaner
import com.quaranix.postit.common.importer.ImportResult
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import dagger.Lazy
import importresult.Success
import importresult.UnknownError
import info.AppInfo
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardImportActionTest {
    private val context: Context = startedApp()
    private val database = Database(DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {})
    private val updatedBoards = mutableListOf<Set<ItemId>>()
    private val updatedNotes = mutableListOf<Set<SyncId>>()
    private val syncs = AtomicInteger()
    /**
     * Each Lazy supplies one recorder. The ResourceCleaner lambda counts its calls, and the tests
     * treat those calls as sync requests.
     */
    private val store = BoardStore(context, CoroutineScope(Job()), database, AppInfo(1, "1.0", "r"),
        Lazy { setOf(object : BoardUpdateListener {
            override fun onBoardsUpdated(boardUuids: Set<ItemId>) { updatedBoards += boardUuids }
        }) }, Lazy { setOf(object : WidgetUpdater {
            override fun updateNotes(noteUuids: Set<SyncId>) { updatedNotes += noteUuids }
            override suspend fun refreshWidget(widgetId: Int) = Unit
        }) }, Lazy { ResourceCleaner { syncs.incrementAndGet() } })
    private val note = SyncId(UUID.randomUUID())
    /**
     * Counts importer calls, to show whether validation stopped the import before it began.
     */
    private var imports = 0

    // Stands for the archive importer: puts one note on the board, as reading an archive would.
    private val importer = object : BoardImporter {
        override suspend fun import(file: File, boardUuid: ItemId, keepNotes: Boolean, validateBoard: Boolean): ImportResult {
            imports++
            val group = ParcelableUuid2(UUID.randomUUID())
            // The group is attached to the board UUID that the action passes in.
            database.groupDao.insertGroup(group, "Imported", 300, 200, 0f, 0f, BoardGridMode.FREE_FORM, boardUuid, null)
            database.noteDao.insertNote(note, null, 0, 1f, 2f, 3f, 4f, SizeClass.SIZE_3X3, 0, 1, 0f,
                Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), true, null, NoteId(UUID.randomUUID()),
                DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
            // Reports success for the given board, with both flags false.
            return Success(boardUuid, false, false)
        }

        override suspend fun importWelcomeBoards(initial: Boolean) = Unit
    }

    @Test
    fun importedArchiveTellsTheListenersItsBoardAndNotes() = runBlocking {
        // Enqueuing returns the new board's id untyped, hence the cast.
        val board = store.enqueue(BoardMaintenanceAction(BoardModel(UUID.randomUUID()), 0)) as ItemId
        val result = store.enqueue(BoardImportAction(board, importer, File("board.zip"), true))
        assertTrue(result is Success)
        // A single entry shows that creating the board did not notify the board listener; only the
        // import did.
        assertEquals(listOf(setOf(board)), updatedBoards)
        assertEquals(listOf(setOf(note)), updatedNotes)
    }

    @Test
    fun importedArchiveAsksForASync() = runBlocking {
        val board = store.enqueue(BoardMaintenanceAction(BoardModel(UUID.randomUUID()), 0)) as ItemId
        // The result is ignored here; only the cleaner calls matter.
        store.enqueue(BoardImportAction(board, importer, File("board.zip"), true))
        // One request for the new board, one for the import (asked after the task's result is handed back).
        idleUntil { syncs.get() == 2 }
    }

    @Test
    fun unknownBoardIsNotImportedWhenValidated() = runBlocking {
        val result = store.enqueue(BoardImportAction(ItemId(UUID.randomUUID()), importer, File("board.zip"), true))
        // The board UUID was never created, so validation fails with UnknownError.
        assertTrue(result is UnknownError)
        // Zero calls means the action rejected the board before reaching the importer.
        assertEquals(0, imports)
    }
}
