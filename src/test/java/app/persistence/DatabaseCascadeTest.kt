/*
 * Checks, on the database the app component provides, how deletes reach the rows below them.
 * Deleting a group removes its notes and its title note but keeps a note in another group.
 * Deleting the board afterwards removes the remaining note, the capture and all group content. The
 * group and note helpers insert rows through the DAOs, and a listener on the surviving note's
 * query counts change notifications.
 */
package app.persistence

import android.app.Application
import app.cash.sqldelight.Query
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.time.Instant
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The component's database: deletes reach the rows below them, as the delete statements report. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseCascadeTest {
    /**
     * The database is taken from the component's provider, so the schema and DAOs under test are
     * the ones the component builds.
     */
    private val database = AppComponent(ApplicationContextModule(RuntimeEnvironment.getApplication())).databaseProvider.get()
    /**
     * Every group, the capture and the board row share this id, so deleting the board at the end
     * is what must reach them all.
     */
    private val board = ItemId(UUID.randomUUID())
    /**
     * One fixed quadrilateral is shared by every title note and note the helpers insert.
     */
    private val corners = Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

    /**
     * Each call makes a new group id, inserts a group on the board, inserts a title note keyed by
     * that same id, and returns the id. Deleting the group must therefore remove two rows.
     */
    private fun group() = ParcelableUuid2(UUID.randomUUID()).also {
        database.groupDao.insertGroup(it, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        database.groupDao.insertGroupTitleNote(it, null, 2f, 1f, SizeClass.entries.first(), corners, true, null,
            NoteId(UUID.randomUUID()), DetectMode.GEOMETRIC_ONLY, "Title", null, null)
    }

    /**
     * Each call inserts a note with a new id in the given group, linked to the given capture or to
     * none when it is null, and returns the note's id.
     */
    private fun note(group: ParcelableUuid2, capture: FolderId?) = SyncId(UUID.randomUUID()).also {
        database.noteDao.insertNote(it, null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0f, corners, false, null,
            NoteId(UUID.randomUUID()), DetectMode.GEOMETRIC_ONLY, null, capture, group, null, null)
    }

    @Test
    fun deletingAGroupDeletesItsNotesAndTitleNoteAndDeletingTheBoardTheRest() {
        // The import order: a capture may come before its board inside one transaction.
        val capture = FolderId(UUID.randomUUID())
        // These are lateinit because they are assigned inside the transaction lambda and read
        // after it.
        lateinit var kept: SyncId
        lateinit var gone: SyncId
        lateinit var deleted: ParcelableUuid2
        database.transaction {
            database.captureQueries.insertCapture(capture, null, Instant.ofEpochMilli(7), 4, 3, 0.0, "r1", "{}", board)
            database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.ofEpochMilli(1), null, false,
                null, null, SyncState.NONE, null, null, null, null, null, null)
            deleted = group()
            gone = note(deleted, capture)
            // The kept note sits in a second group, so deleting the first group must leave it in
            // place.
            kept = note(group(), capture)
        }
        val notes = database.noteDao.queryByUuid(kept)
        var changes = 0
        // The listener counts change notifications on the kept note's query, which is then used to
        // measure the group delete.
        notes.addListener(Query.Listener { changes++ })

        database.groupDao.deleteGroup(deleted)
        // The group delete must notify the kept note's query exactly once, even though that note
        // is not removed.
        assertEquals(1, changes)
        assertNull(database.noteDao.queryByUuid(gone).executeAsOneOrNull())
        assertNull(database.groupDao.getForGroup(deleted).executeAsOneOrNull())
        // The kept note still points at the capture, so the group delete did not touch the capture
        // row.
        assertEquals(capture, notes.executeAsOne().captureUuid)

        // Deleting the board must now remove the last note, the capture and all group content,
        // leaving each listing empty.
        database.boardQueries.deleteBoards(listOf(board))
        assertNull(notes.executeAsOneOrNull())
        assertEquals(emptyList<UUID>(), database.captureQueries.selectUuids().executeAsList())
        assertEquals(emptyList<UUID>(), database.groupDao.selectAllContentUuids().executeAsList())
    }
}
