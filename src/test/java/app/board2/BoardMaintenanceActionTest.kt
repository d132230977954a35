/*
 * Runs board maintenance and status actions through a real board store and database, with no
 * listeners attached. The tests check board creation and naming per user, and the handover of
 * unowned boards. They also check the change-hash bookkeeping that marks a board for sync, and the
 * per-user queries that read boards and notes back. A BoardModel built from a random UUID serves
 * as the user.
 */
package app.board2

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.notes2.SelectNoteTexts
import app.note.BoardModel
import app.note.SyncState
import app.persistence.Database
import app.storage.BoardStore
import app.storage.ResourceCleaner
import app.sync.BoardStatusUpdater
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import dagger.Lazy
import info.AppInfo
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardMaintenanceActionTest {
    private val context: Context = startedApp()
    private val database = Database(DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {})
    private val store = BoardStore(context, CoroutineScope(Job()), database, AppInfo(1, "1.0", "r"),
        Lazy { emptySet() }, Lazy { emptySet() }, Lazy { ResourceCleaner { } })
    private val user = BoardModel(UUID.randomUUID())

    /**
     * Store actions return their result untyped, so the helper casts it to ItemId before looking
     * the row up. executeAsOne fails if the board is missing.
     */
    private fun board(uuid: Any?) = database.boardQueries.selectByUuid(uuid as ItemId).executeAsOne()

    @Test
    fun createdBoardsGetUniqueNamesPerUserAndUnownedOnesAreTakenOver() = runBlocking {
        val first = store.enqueue(BoardMaintenanceAction(user, 0))
        val second = store.enqueue(BoardMaintenanceAction(user, 0))
        val unowned = store.enqueue(BoardMaintenanceAction(null, 0))
        // Names are unique per owner: the user's second board becomes Board 2, while the unowned
        // board may reuse Board.
        assertEquals(listOf("Board", "Board 2", "Board"), listOf(first, second, unowned).map { board(it).name })
        assertEquals(user, board(first).userId)
        // A board is read for its own user only; signed out, only unowned boards are found.
        assertEquals(first, database.boardQueries.selectBoardForUser(first as ItemId, user).executeAsOne().uuid)
        assertEquals(null, database.boardQueries.selectBoardForUser(first, null).executeAsOneOrNull())
        assertEquals(unowned, database.boardQueries.selectBoardForUser(unowned as ItemId, null).executeAsOne().uuid)

        // Enqueued with 1 instead of 0, the action hands the unowned board over to the user.
        store.enqueue(BoardMaintenanceAction(user, 1))
        // The unowned "Board" clashes with the user's own, so it is renamed with a timestamp first.
        assertEquals(user, board(unowned).userId)
        // The prefix check assumes that the timestamp's year starts with 20.
        assertTrue(board(unowned).name.startsWith("Board 20"))
    }

    @Test
    fun changedBoardChainsANewHashOntoItsLastOneUntilSynced() = runBlocking {
        val uuid = store.enqueue(BoardMaintenanceAction(user, 0)) as ItemId
        // A status update with 1 records a change to the board.
        store.enqueue(BoardStatusUpdater(setOf(uuid), 1))
        val changed = board(uuid)
        assertEquals(SyncState.AWAITING_SYNC, changed.syncState)
        // The change hash is a 64-character string, and a change time is stored with it.
        assertEquals(64, changed.changeHash!!.length)
        assertNotEquals(null, changed.changeTimestamp)
        // Still unsynced: a second change keeps the pending hash pair.
        store.enqueue(BoardStatusUpdater(setOf(uuid), 1))
        assertEquals(changed.changeHash, board(uuid).changeHash)

        store.enqueue(BoardStatusUpdater(setOf(uuid), BoardStatusUpdater.MARK_BOARDS_AS_DELETED))
        // The deletion flag marks the row as deleted, and board() still finds it.
        assertTrue(board(uuid).isDeleted)
    }

    @Test
    fun noteAddedToANewBoardReadsBackForItsUserAndInTheSearchTexts() = runBlocking {
        val uuid = store.enqueue(BoardMaintenanceAction(user, 0)) as ItemId
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 0f, 0f, BoardGridMode.FREE_FORM, uuid, null)
        val note = SyncId(UUID.randomUUID())
        // The last argument holds the note's text, which selectNoteTexts reads back for its board.
        database.noteDao.insertNote(note, null, 0, 1f, 2f, 3f, 4f, SizeClass.SIZE_3X3, 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), true, null, NoteId(UUID.randomUUID()),
            DetectMode.GEOMETRIC_ONLY, null, null, group, null, "ship it")

        // The list holds exactly this one row, keyed by board UUID, with both other columns null.
        assertEquals(listOf(SelectNoteTexts(uuid, "ship it", null, null)), database.noteQueries.selectNoteTexts().executeAsList())
        assertTrue(database.noteQueries.selectNoteForUser(note, user).executeAsOne())
        // Any other user gets false for the same note.
        assertEquals(false, database.noteQueries.selectNoteForUser(note, BoardModel(UUID.randomUUID())).executeAsOne())
    }
}
