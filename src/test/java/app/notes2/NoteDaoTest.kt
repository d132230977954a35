/*
 * Tests the SQLDelight queries and DAOs on a fresh database, built per test by a
 * DroppableAndroidSqliteDriver and closed after each test. Helpers insert a board, a group on the
 * shared board id, and a note in a group, all with fixed values. Each test then checks what reads
 * back and how often a Query.Listener fires after writes. It also checks which rows the board
 * list, resource cleanup and archive import queries return.
 */
package app.notes2

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.Query
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.ResourceId
import app.geo.SyncId
import app.geo.TagId
import app.geo.TextAlignment
import app.note.DetectMode
import app.note.SyncState
import app.persistence.Database
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import java.time.Instant
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteDaoTest {
    private val context: Context = startedApp()
    /**
     * JUnit creates a new instance for each test, so every test gets its own driver, which close()
     * shuts after the test.
     */
    private val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
    private val database = Database(driver)
    /**
     * The board id that group() puts groups on; tests insert the board row itself through board().
     */
    private val board = ItemId(UUID.randomUUID())

    @After
    fun close() = driver.close()

    /**
     * Inserts a board with creation time 1000 ms after the epoch and sync state NONE; the cleanup
     * test fixes the thumbnail id to look for it later.
     */
    private fun board(uuid: ItemId, name: String, thumbnail: UUID = UUID.randomUUID()) = database.boardQueries.insertBoard(uuid, ParcelableUuid2(thumbnail),
        name, Instant.ofEpochMilli(1_000), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)

    private fun group(name: String) = ParcelableUuid2(UUID.randomUUID()).also {
        database.groupDao.insertGroup(it, name, 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
    }

    /**
     * Inserts a note with background 0xFFFFEE00, text "text" and date 5 ms after the epoch; the
     * cleanup test fixes the content id.
     */
    private fun note(group: ParcelableUuid2, content: UUID = UUID.randomUUID()) = SyncId(UUID.randomUUID()).also {
        database.noteDao.insertNote(it, null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, 0.5f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, 0xFFFFEE00.toInt(), NoteId(content),
            DetectMode.GEOMETRIC_ONLY, "text", null, group, Instant.ofEpochMilli(5), null)
    }

    @Test
    fun noteInsertedIntoGroupReadsBackAndCountsOnItsBoard() {
        board(board, "Retro")
        val group = group("Ideas")
        val uuid = note(group)

        val note = database.noteDao.queryByUuid(uuid).executeAsOne()
        // Typed columns (group uuid, corners, size class, detect mode, colour) come back equal to
        // the values inserted.
        assertEquals(listOf(group, Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), SizeClass.entries.last(), DetectMode.GEOMETRIC_ONLY, 0xFFFFEE00.toInt()),
            listOf(note.groupUuid, note.noteCorners, note.sizeClass, note.enhancementMethod, note.backgroundColor))
        assertEquals("Ideas", database.noteDao.watchByUuid(uuid).executeAsOne().groupName)
        // Looking up a group by uuid gives the board it belongs to.
        assertEquals(board, database.groupDao.selectGroupByUuid(group).executeAsOne())
        assertEquals(listOf(Group(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)),
            database.groupDao.selectByBoard(board).executeAsList())
        // The board list counts the note once on its board.
        assertEquals(1L, database.boardQueries.selectAll(false).executeAsOne().noteCount)
        // The board screen's row: a favourite without OCR, enhanced geometrically, so it must be re-enhanced before editing.
        val boardNote = app.note.Note(database.noteDao.selectNotesForBoard(board).executeAsOne())
        assertEquals(listOf(uuid, true, false, true), listOf(boardNote.uuid, boardNote.isFavorite, boardNote.isOcrUpToDate, boardNote.requiresReenhanceBeforeEdit))
    }

    @Test
    fun movingNotesRegroupsThemAndDeletingAGroupNotifiesNoteQueries() {
        board(board, "Retro")
        val from = group("From")
        val to = group("To")
        val notes = listOf(note(from), note(from))
        val query = database.noteDao.queryByUuid(notes[0])
        var changes = 0
        // The listener counts notifications on the first note's query only.
        query.addListener(Query.Listener { changes++ })

        // One update moving both notes notifies the query once, not once per note.
        database.noteDao.updateGroupUuid(to, notes)
        assertEquals(1, changes)
        assertEquals(listOf(to, to), notes.map { database.noteDao.queryByUuid(it).executeAsOne().groupUuid })

        database.groupDao.deleteGroup(from)
        // A group's deletion reaches the note table's listeners too (its notes go with it).
        assertEquals(2, changes)
        assertEquals(listOf(to), database.groupDao.selectByBoard(board).executeAsList().map { it.uuid })
        // After deletion the note's query finds no row.
        database.noteDao.deleteByUuid(notes[1])
        assertEquals(null, database.noteDao.queryByUuid(notes[1]).executeAsOneOrNull())
    }

    @Test
    fun boardListLeavesOutDeletedBoardsUnlessAsked() {
        board(board, "Retro")
        val other = ItemId(UUID.randomUUID())
        board(other, "Old")
        // Raw SQL sets isDeleted on the other board; the bind lambda fills the one placeholder
        // with its uuid string.
        driver.execute(null, "UPDATE board SET isDeleted = 1 WHERE uuid = ?", 1) { bindString(0, other.toString()) }
        assertEquals(listOf("Retro"), database.boardQueries.selectAll(false).executeAsList().map { it.name })
        // With true, deleted boards are included as well; the names are compared as a set, so
        // their order is not checked.
        assertEquals(setOf("Retro", "Old"), database.boardQueries.selectAll(true).executeAsList().map { it.name }.toSet())
    }

    @Test
    fun captureReadsBackAndItsDetectionResultUpdateNotifies() {
        val uuid = FolderId(UUID.randomUUID())
        // The capture is 400 by 300 with value 0.25 and detection JSON "{}", and it is placed on
        // the shared board.
        database.captureQueries.insertCapture(uuid, null, Instant.ofEpochMilli(7), 400, 300, 0.25, "r1", "{}", board)
        database.captureQueries.insertPlacemark(uuid, 1.5, 2.5, "Office", null, null, null, null, null, null, null, null, "DE", listOf("Street 1", "Town"))
        val query = database.captureQueries.observeCapture(uuid)
        var changes = 0
        query.addListener(Query.Listener { changes++ })

        // Changing the detection JSON notifies the capture query once, and the row then shows the
        // new JSON.
        database.captureQueries.updateNoteDetectionResult("{\"version\":1}", uuid)
        assertEquals(1, changes)
        assertEquals(Capture(uuid, null, Instant.ofEpochMilli(7), 400, 300, 0.25, "r1", "{\"version\":1}", board), query.executeAsOne())
        assertEquals(listOf(query.executeAsOne()), database.captureQueries.selectByBoard(board).executeAsList())
        // A board id with no captures gives an empty list.
        assertEquals(emptyList<Capture>(), database.captureQueries.selectByBoard(ItemId(UUID.randomUUID())).executeAsList())
    }

    @Test
    fun resourceCleanupQueriesListEveryImageInUse() {
        // Each kind of image is used exactly once: the board thumbnail, the note content, the two
        // edit-info images, the capture, and the group's title note content.
        val thumbnail = UUID.randomUUID()
        val content = UUID.randomUUID()
        val edit = EditInfoUuids(UUID.randomUUID(), UUID.randomUUID())
        board(board, "Retro", thumbnail)
        val group = group("Ideas")
        val note = note(group, content)
        val title = UUID.randomUUID()
        database.groupDao.insertGroupTitleNote(group, null, 2f, 1f, SizeClass.entries.first(), Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f),
            true, null, NoteId(title), DetectMode.GEOMETRIC_ONLY, "Title", null, null)
        database.noteQueries.insertOrReplaceNoteEditInfo(note, null, TagId(edit.drawingImageUuid), ResourceId(edit.imageUuid), null,
            1f, 1f, 0f, 0f, 0f, 0, 12f, true, TextAlignment.LEFT, "")
        val capture = FolderId(UUID.randomUUID())
        database.captureQueries.insertCapture(capture, null, Instant.ofEpochMilli(7), 4, 3, 0.0, "r1", "{}", board)

        // Each cleanup query returns only its own id; for example, the title note's content is
        // listed by the group query, not with the note contents.
        assertEquals(listOf(content), database.noteQueries.selectAllContentUuids().executeAsList())
        assertEquals(listOf(edit), database.noteQueries.selectAllNoteEditInfoUuids().executeAsList())
        assertEquals(listOf(thumbnail), database.boardQueries.selectThumbnailUuids().executeAsList())
        // Capture ids come back as raw UUIDs.
        assertEquals(listOf(capture.raw), database.captureQueries.selectUuids().executeAsList())
        assertEquals(listOf(title), database.groupDao.selectAllContentUuids().executeAsList())
        assertEquals(GroupTitleNote(group, null, 2f, 1f, SizeClass.entries.first(), Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), true, null,
            NoteId(title), DetectMode.GEOMETRIC_ONLY, "Title", null, null), database.groupDao.getForGroup(group).executeAsOne())
    }

    /** What an archive import replacing a board reads and writes: favourite dates, OCR of notes, the synced-file list. */
    @Test
    fun importQueriesKeepFavouritesOcrRequestsInUseAndReplaceSyncedFiles() {
        board(board, "Retro")
        val note = note(group("Ideas"))
        // Each note uuid maps to its date, here 5 ms after the epoch as set by note().
        assertEquals(mapOf(note to Instant.ofEpochMilli(5)), database.noteDao.selectDatesByBoard(board) { uuid, date -> uuid to date }.executeAsList().toMap())

        val used = app.geo.ClientId(UUID.randomUUID())
        val unused = app.geo.ClientId(UUID.randomUUID())
        // Both OCR requests are inserted, but only used is referenced by the note's OCR info, so
        // deleteUnusedOcrRequests removes unused.
        listOf(used, unused).forEach { database.noteQueries.insertOcrRequest(it, Instant.ofEpochMilli(1), "cloud", "app") }
        database.noteQueries.insertNoteOcrInfo(note, used, NoteId(UUID.randomUUID()), "Hello", java.util.Locale.US, 0.5f)
        database.noteQueries.deleteUnusedOcrRequests()
        assertEquals(listOf(used), database.noteQueries.selectOcrRequestsForExport(board).executeAsList().map { it.uuid })

        database.syncedFiles.insert(board, "old.json", Instant.ofEpochMilli(1), "h0", null, null)
        // Deleting by board removes old.json before board.json is inserted, so exactly one row
        // remains.
        database.syncedFiles.deleteByBoard(board)
        database.syncedFiles.insert(board, "board.json", Instant.ofEpochMilli(2), "h1", "h1", Instant.ofEpochMilli(3))
        // A raw query through the driver lists every name in syncedFileInfo; the mapper reads rows
        // until next() returns false.
        assertEquals(listOf("board.json"), database.noteQueries.database.executeQuery(null, "SELECT name FROM syncedFileInfo", { c ->
            app.cash.sqldelight.db.QueryResult.Value(buildList { while (c.next().value) add(c.getString(0)!!) }) }, 0).value)
    }
}
