/*
 * Checks BoardStore's task queue. An enqueued task runs on the store's database and its result
 * returns to the caller, and a task marked ready requests a sync through the store's
 * ResourceCleaner. A failing task throws to its caller while later tasks still run. The store is
 * built by hand on a fresh database with a cleaner that counts requests, and a last test runs a
 * task on the component's own queue.
 */
package app.storage

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.persistence.Database
import appsupport.Benchmark
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import dagger.Lazy
import info.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardStoreTest {
    private val context: Context = startedApp()
    /**
     * The field is marked volatile because the cleaner may bump it off the test thread while the
     * test reads it.
     */
    @Volatile private var syncRequests = 0
    /**
     * The third Lazy supplies the cleaner, whose only effect is to increment syncRequests.
     */
    private val store = BoardStore(
        context, CoroutineScope(Job()),
        Database(DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}),
        AppInfo(1, "1.0", "r"), Lazy { emptySet() }, Lazy { emptySet() }, Lazy { ResourceCleaner { syncRequests++ } })

    /**
     * isReady is chosen per instance. With fail set, check throws IllegalStateException before any
     * query runs; otherwise the task returns the number of rows from selectAll(false).
     */
    private class CountBoards(override val isReady: Boolean, val fail: Boolean = false) : Task<Long>() {
        override suspend fun execute(store: BoardStore, database: Database, benchmark: Benchmark): Long {
            check(!fail) { "failed" }
            return database.boardQueries.selectAll(false).executeAsList().size.toLong()
        }
    }

    @Test
    fun enqueuedTaskRunsAgainstTheStoreAndOnlyAReadyOneRequestsASync() = runBlocking {
        withTimeout(10_000) {
            // The fresh database has no boards, so the count is 0, and a task that is not ready
            // must not request a sync.
            assertEquals(0L, store.enqueue(CountBoards(isReady = false)))
            assertEquals(0, syncRequests)
            assertEquals(0L, store.enqueue(CountBoards(isReady = true)))
            // The sync is requested after the result is delivered; the next task's turn follows it.
            store.enqueue(CountBoards(isReady = false))
            // After the following task has run, the ready task's sync must have been counted once.
            assertEquals(1, syncRequests)
        }
    }

    @Test
    fun failingTaskReachesItsCallerAndTheQueueGoesOn() = runBlocking {
        withTimeout(10_000) {
            // assertThrows takes a plain lambda, so the suspending enqueue is wrapped in its own
            // runBlocking.
            assertThrows(IllegalStateException::class.java) { runBlocking { store.enqueue(CountBoards(true, fail = true)) } }
            // The next task still returns its count, so the failure did not stop the queue.
            assertEquals(0L, store.enqueue(CountBoards(isReady = false)))
            // The check follows the task's own try, so a failed task still requests its sync.
            assertEquals(1, syncRequests)
        }
    }

    /** The component's queue (the one NoteRepository is given) runs tasks on the component's database. */
    @Test
    fun componentQueueRunsOnItsDatabase() = runBlocking {
        // A separate component is built on the same context, so this queue and its database are
        // the component's, not the hand-built store above.
        val component = app.di.AppComponent(dagger.hilt.android.internal.modules.ApplicationContextModule(context))
        withTimeout(10_000) { assertEquals(0L, component.boardStoreProvider.get().enqueue(CountBoards(isReady = true))) }
    }
}
