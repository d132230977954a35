/*
 * Checks MathUtils' two transaction helpers on a fresh database. invokeSuspendBlockForResult runs
 * a block and returns its value. invokeSuspendBlock rolls back the block's inserts when the block
 * throws, and the exception still reaches the caller.
 */
package app.compose.util

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.geo.ItemId
import app.note.SyncState
import app.persistence.Database
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import java.time.Instant
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MathUtilsTransactionTest {
    private val context: Context = startedApp()

    @Test
    fun blockRunsInOneTransactionThatAFailureRollsBack() {
        // A database of its own, built from the schema and closed at the end of the test.
        val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
        val database = Database(driver)
        val kept = ItemId(UUID.randomUUID())
        val dropped = ItemId(UUID.randomUUID())
        // Inserts a board in which only the uuid and name vary; the other columns are fixed.
        fun insert(uuid: ItemId, name: String) = database.boardQueries.insertBoard(uuid, ItemId(UUID.randomUUID()), name,
            Instant.ofEpochMilli(1_000), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)

        val name = MathUtils.invokeSuspendBlockForResult(database) {
            insert(kept, "Kept")
            // The read inside the block sees the insert made earlier in the same block, and its
            // value is what the helper returns.
            database.boardQueries.selectName(kept).executeAsOne()
        }
        assertEquals("Kept", name)

        // runCatching captures the exception that escapes the helper, so its message can be
        // checked.
        val failure = runCatching {
            MathUtils.invokeSuspendBlock(database) {
                insert(dropped, "Dropped")
                throw IllegalStateException("stop")
            }
        }.exceptionOrNull()
        assertEquals("stop", failure?.message)
        // No row for dropped remains: the insert made before the throw was rolled back.
        assertNull(database.boardQueries.selectName(dropped).executeAsOneOrNull())
        driver.close()
    }
}
