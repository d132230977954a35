/*
 * Checks, on the app's own dependency graph and database, that a BoardUpdateEffect for one note of
 * a snap-to-grid group closes the gap that note leaves. The test builds a board, a three-note
 * group and the notes directly through the DAOs. It then enqueues the effect for the first note on
 * the note repository's operations queue. Finally it reads the board's notes back ordered by
 * layout index and expects only the other two, renumbered from zero.
 */
package app.board2

import app.content.ParcelableUuid2
import app.di.AppComponent
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardUpdateEffectTest {
    /**
     * Casts the Robolectric application to the app class to reach its generated component, so the
     * queries and the queue below come from the app's graph.
     */
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private val database = component.databaseProvider.get()

    /** A note deleted as note details deletes it leaves its snap-to-grid group, whose later notes move up into its place. */
    @Test
    fun deletedNoteLeavesNoGapInItsGroup() = runBlocking {
        val board = ItemId(UUID.randomUUID())
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Row", Instant.now(), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Three", 3, 1, 0f, 0f, BoardGridMode.SNAP_TO_GRID, board, null)
        // Each note gets its list index in several positions and is spaced 90 units apart from the
        // one before, starting at 50.
        val uuids = List(3) { index ->
            SyncId(UUID.randomUUID()).also {
                database.noteDao.insertNote(it, null, index, 50f + 90f * index, 50f, 76f, 76f, SizeClass.entries.last(), index, index, 0f,
                    Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, NoteId(UUID.randomUUID()), DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
            }
        }
        // The read that follows relies on the enqueued effect having run by the time enqueue
        // returns.
        component.noteRepositoryProvider.get().operationsQueue.enqueue(BoardUpdateEffect(uuids.first()))
        // Sorting by layout index keeps the assertion independent of the query's row order.
        val after = database.noteDao.selectNotesForBoard(board).executeAsList().sortedBy { it.layoutIndex }
        // The first note is gone, and the second and third move up from indexes 1 and 2 to 0 and
        // 1.
        assertEquals(listOf(uuids[1] to 0, uuids[2] to 1), after.map { it.uuid to it.layoutIndex })
    }
}
