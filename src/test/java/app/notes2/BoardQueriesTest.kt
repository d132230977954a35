package app.notes2

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.Query
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.trello.export2.ExportSummary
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
class BoardQueriesTest {
    private val context: Context = startedApp()

    @Test
    fun insertedBoardReadsBackAndNotifiesItsQueries() {
        val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
        val database = Database(driver)
        val uuid = ItemId(UUID.randomUUID())
        val byUuid = database.boardQueries.selectByUuid(uuid) { c -> c.getString(2)!! to c.getString(9)!! }
        var changes = 0
        byUuid.addListener(Query.Listener { changes++ })
        assertNull(byUuid.executeAsOneOrNull())

        val thumbnail = ParcelableUuid2(UUID.randomUUID())
        database.boardQueries.insertBoard(uuid, thumbnail, "Retro", Instant.ofEpochMilli(1_000), null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)

        assertEquals(1, changes)
        assertEquals("Retro" to "NONE", byUuid.executeAsOne())
        assertEquals("Retro", database.boardQueries.selectName(uuid).executeAsOne())
        // The counting join keeps the board row: no groups or notes yet gives 0, not no row.
        assertEquals(0L, database.boardQueries.selectNoteCount(uuid).executeAsOne())
        // The board widget's thumbnail query: the Char tag picks Board.sq:selectThumbnailUuid.
        assertEquals(thumbnail, BoardQuery<ParcelableUuid2>(database.boardQueries, uuid, NoteRowMapper(database.boardQueries, 5), '\u0000').executeAsOne())
        assertEquals(listOf("Retro" to 0L), database.boardQueries.selectAll(false).executeAsList().map { it.name to it.noteCount })
        // The Trello export summary (a Set of uuids picks it): an empty board counts 0 groups, 0 notes.
        val summary = BoardQuery2(database.boardQueries, setOf(uuid), NoteRowMapper(database.boardQueries, 1)).executeAsOne() as ExportSummary
        assertEquals(listOf("Retro", thumbnail, 0L, 0L), listOf(summary.name, summary.thumbnailUuid, summary.groupCount, summary.noteCount))
        // A board's own name is no clash; another board with that name is.
        assertEquals(false, database.boardQueries.nameExists("Retro", uuid, null).executeAsOne())
        assertEquals(true, database.boardQueries.nameExists("Retro", ItemId(UUID.randomUUID()), null).executeAsOne())
        driver.close()
    }
}
