/*
 * Checks the note edit-info queries on a fresh SQLDelight database. Two inserts for the same note
 * leave only the second row, which selecting by note returns field for field. Deleting that note
 * then leaves nothing to select. The test opens its own driver and closes it at the end.
 */
package app.notes2

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.geo.ResourceId
import app.geo.SyncId
import app.geo.TagId
import app.geo.TextAlignment
import app.persistence.Database
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteQueriesTest {
    private val context: Context = startedApp()

    @Test
    fun editInfoIsReplacedPerNoteAndDeleted() {
        // The driver is built on the generated schema, so the edit-info table exists before the
        // first query runs.
        val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
        val queries = Database(driver).noteQueries
        val note = SyncId(UUID.randomUUID())
        val drawing = TagId(UUID.randomUUID())
        val image = ResourceId(UUID.randomUUID())
        queries.insertOrReplaceNoteEditInfo(note, null, drawing, image, "old", 1f, 1f, 0f, 0f, 0f, 0, 12f, true, TextAlignment.LEFT, "")
        // This insert reuses the same note id, so it must replace the first row rather than add a
        // second one. executeAsOne below throws if more than one row matches.
        queries.insertOrReplaceNoteEditInfo(note, 0xFF000000.toInt(), drawing, image, "new", 2f, 3f, 0f, 1f, 1f, -1, 14f, false, TextAlignment.RIGHT, "kalam")

        val row = queries.selectByNote(note).executeAsOne()
        // The expected value repeats the second insert's arguments in order, so every column must
        // hold the newer value.
        assertEquals(NoteEditInfo(note, 0xFF000000.toInt(), drawing, image, "new", 2f, 3f, 0f, 1f, 1f, -1, 14f, false, TextAlignment.RIGHT, "kalam"), row)

        queries.deleteNoteEditInfo(note)
        // After the delete, executeAsOneOrNull must return null because no row is left for the
        // note.
        assertNull(queries.selectByNote(note).executeAsOneOrNull())
        driver.close()
    }
}
