/*
 * Checks two things about MarkBoardsDirtyAction. It must set the local-modification flag on just
 * the boards it names. Only a call with its second argument true may reach the sync hook. The
 * BoardStore runs over a fresh database, and its ResourceCleaner is a lambda that counts calls,
 * read here as sync requests. Each step enqueues an action and then calls flush, so the earlier
 * actions' requests have landed before the flags and the counter are read.
 */
package app.board2

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.geo.ItemId
import app.persistence.Database
import app.storage.BoardStore
import app.storage.ResourceCleaner
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import dagger.Lazy
import info.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkBoardsDirtyActionTest {
    private val context: Context = startedApp()
    /**
     * A database of its own, built from the schema, separate from the one in the app component.
     */
    private val database = Database(DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {})
    private var syncRequests = 0
    private val store = BoardStore(context, CoroutineScope(Job()), database, AppInfo(1, "1.0", "r"),
        Lazy { emptySet() }, Lazy { emptySet() }, Lazy { ResourceCleaner { syncRequests++ } })

    // A task's sync request follows its result; the queue runs one task at a time, so once a later
    // task is done the earlier ones' requests are in.
    private suspend fun flush() = store.enqueue(MarkBoardsDirtyAction(emptySet(), false))

    private fun modified(uuid: ItemId) = database.boardQueries.selectByUuid(uuid).executeAsOne().hasLocalModifications

    @Test
    fun onlyTheGivenBoardsAreFlaggedAndOnlyARemoteMarkAsksForASync() = runBlocking {
        // BoardMaintenanceAction with these arguments returns the new board's id, cast to ItemId;
        // two calls give boards a and b.
        val (a, b) = List(2) { store.enqueue(BoardMaintenanceAction(null, 0)) as ItemId }
        // Creating each board already asked for a sync.
        flush()
        // Reset after the creation requests, so the counts below cover only the mark actions.
        syncRequests = 0
        store.enqueue(MarkBoardsDirtyAction(setOf(a), false))
        flush()
        // Only a, the board in the set, is flagged; b stays unmodified.
        assertEquals(listOf(true, false), listOf(modified(a), modified(b)))
        // A mark with false sets the flag but asks for no sync.
        assertEquals(0, syncRequests)

        store.enqueue(MarkBoardsDirtyAction(setOf(a, b), true))
        flush()
        assertEquals(listOf(true, true), listOf(modified(a), modified(b)))
        // Marking two boards with true asks for exactly one sync, not one per board.
        assertEquals(1, syncRequests)
    }
}
