/*
 * Tests the export content provider through the app's ContentResolver. It covers a shared
 * temporary file, boards rendered as spreadsheet, text, presentation, image archive, image and
 * PDF, a board's OCR requests as an HTTP archive, and single notes. Before each test a board
 * "Retro" with one 300 by 200 group "Ideas" is inserted. note() adds a note to that group with a
 * 40 by 20 JPEG as its full-size image and the given rotation and text. File reads go through
 * offMain, and zip-based formats are unpacked into an entry-name map so tests can check single
 * parts.
 */
package com.quaranix.postit.persistence.export

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.OpenableColumns
import app.board.BoardExport
import app.board.ExportItem
import app.board.NoteExport
import app.board.OcrRequestsExport
import app.board.export.ViewMode
import app.board.TemporaryFileExport
import app.board.export.FileType
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.geo.BoardGridMode
import app.geo.ClientId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import java.time.Instant
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportContentProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val component = (context as PostItApplication).generatedComponent() as AppComponent

    // Other apps reach the provider on binder threads; its file work refuses the main thread.
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun sharedFileIsServedWithItsNameAndType() {
        // Created off the main thread like the reads.
        val file = offMain { component.tempFileManagerProvider.get().createTempFile("debug", ".txt").apply { writeText("log") } }
        // The display name "debug-info" plus the TXT type's extension gives "debug-info.txt" in
        // the query below.
        val uri = TemporaryFileExport(file.name, "Debug info", FileType.TXT, "debug-info").toUri()

        assertEquals("log", offMain { context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() } })
        // getType answers with the MIME of the FileType carried in the uri.
        assertEquals(FileType.TXT.mime.toString(), context.contentResolver.getType(uri))
        context.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            cursor.moveToFirst()
            assertEquals("debug-info.txt", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
        }
    }

    /**
     * Initialized at construction in declaration order, after component, even though they appear
     * below the first test.
     */
    private val database = component.databaseProvider.get()
    private val board = ItemId(UUID.randomUUID())
    private val group = ParcelableUuid2(UUID.randomUUID())

    /**
     * Returns the note's SyncId. Its image is stored under a separate NoteId, which the note row
     * refers to.
     */
    private fun note(rotation: Float, text: String? = null) = SyncId(UUID.randomUUID()).also {
        val image = NoteId(UUID.randomUUID())
        component.imageStoreProvider.get().noteImageFile(image, ImageSize.FULL).outputStream().use {
            // 40 wide by 20 tall, so a note turned a quarter is expected back as 20 by 40.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The note goes into the group created in board(), with the given rotation and text.
        database.noteDao.insertNote(it, null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, rotation,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, image,
            DetectMode.GEOMETRIC_ONLY, null, null, group, null, text)
    }

    /**
     * Reads the whole served content as bytes off the main thread.
     */
    private fun read(item: ExportItem) = offMain { context.contentResolver.openInputStream(item.toUri())!!.use { it.readBytes() } }

    @Before
    fun board() {
        // Runs before each test, so every test starts with the board and its group.
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)
        // The group's 300 by 200 size is what the image export's aspect is checked against.
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
    }

    @Test
    fun boardSharedAsSpreadsheet() {
        note(0f, "Ship it")

        // generateSequence stops when nextEntry returns null. readBytes reads just the current
        // entry.
        val entries = ZipInputStream(read(BoardExport(board, "Retro", ViewMode.EXCEL)).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
        }
        val strings = entries.getValue("xl/sharedStrings.xml").decodeToString()
        // The XML is passed as the failure message so a mismatch shows what was written.
        assertTrue(strings, strings.contains("<t>Ship it</t>"))
        // Spreadsheet media are numbered from 0, while the image archive numbers notes from 01.
        assertTrue(entries.keys.toString(), entries.containsKey("xl/media/note0.jpg"))
    }

    @Test
    fun boardSharedAsText() {
        note(0f, "Ship it\nsoon")
        note(0f)

        // Trace: board name underlined with ===, blank line, group name underlined with ---, one
        // bullet per note. The text's second line is indented by two spaces, and the note without
        // text gets a placeholder.
        assertEquals("Retro\n===\n\nIdeas\n---\n* Ship it\n  soon\n* (Note without text)", read(BoardExport(board, "Retro", ViewMode.TXT)).decodeToString())
    }

    /** Each share renders the board anew: shared again after a note was added, the file holds that note too. */
    @Test
    fun boardSharedAgainHoldsItsLaterNotes() {
        note(0f, "Ship it")
        // The first share's content is discarded; it only has to exist before the second note is
        // added.
        read(BoardExport(board, "Retro", ViewMode.TXT))
        note(0f, "Retro notes")

        // The second share must end with the note added after the first share.
        assertTrue(read(BoardExport(board, "Retro", ViewMode.TXT)).decodeToString().endsWith("* Retro notes"))
    }

    @Test
    fun boardSharedAsPresentation() {
        note(0f, "Ship it")

        val entries = ZipInputStream(read(BoardExport(board, "Retro", ViewMode.POWERPOINT)).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
        }
        // The first slide carries the board name.
        assertTrue(entries.getValue("ppt/slides/slide1.xml").decodeToString().contains("<a:t>Retro</a:t>"))
        // At least one note image is stored under ppt/media.
        assertTrue(entries.keys.any { it.startsWith("ppt/media/") && it.contains("note") })
    }

    @Test
    fun boardSharedAsImageArchive() {
        note(1.55f)
        note(0f)

        val entries = ZipInputStream(read(BoardExport(board, "Retro", ViewMode.ZIP)).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
        }
        // Entry order is the overview first, then notes numbered from 01 with their group in
        // brackets.
        assertEquals(listOf("board-overview.jpg", "notes/note01 [Ideas].jpg", "notes/note02 [Ideas].jpg"), entries.keys.toList())
        // The turned note is written upright, on its side.
        val turned = entries.getValue("notes/note01 [Ideas].jpg").let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The stored 40 by 20 image comes out 20 wide and 40 tall.
        assertEquals(listOf(20, 40), listOf(turned.width, turned.height))
        assertTrue(entries.getValue("board-overview.jpg").let { BitmapFactory.decodeByteArray(it, 0, it.size) } != null)
    }

    @Test
    fun boardSharedAsImage() {
        note(0f)

        val image = read(BoardExport(board, "Retro", ViewMode.IMAGE)).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The board (a group of 300 by 200) is drawn as wide as the largest image, keeping it wider than tall.
        assertEquals(4096, image.width)
        // Width 4096 with the group's 3:2 shape gives about 2731 if nothing else is added; the
        // range allows for margins and title.
        assertTrue(image.height in 2000..3500)
    }

    @Test
    fun boardSharedAsPdf() {
        note(0f)

        // One landscape letter page (the test's locale is en-US) holding the template with the board.
        val pdf = read(BoardExport(board, "Retro", ViewMode.PDF))
        val text = pdf.decodeToString()
        assertTrue(text.startsWith("%PDF-"))
        // \b keeps "/Type /Pages" from being counted, so exactly one page object.
        assertEquals(1, Regex("/Type /Page\\b").findAll(text).count())
        // 792 by 612 points is 11 by 8.5 inches, letter in landscape.
        assertTrue(text.contains("/MediaBox [0 0 792 612]"))
        // The page as the PDF stand-in keeps it: below the title, the board is drawn.
        val start = text.indexOf("stream\n", text.indexOf("/DCTDecode")) + "stream\n".length
        // Decodes from the data of the first stream after /DCTDecode, the page's JPEG.
        val page = BitmapFactory.decodeByteArray(pdf, start, pdf.size - start)
        assertEquals(792, page.width)
        // Reads 480 rows of 792 pixels starting at row 80, below the title, 380160 pixels in all.
        val content = IntArray(792 * 480).also { page.getPixels(it, 0, 792, 0, 80, 792, 480) }
        // Any pixel with red under 230 shows that something other than near-white was drawn there.
        assertTrue(content.any { android.graphics.Color.red(it) < 230 })
    }

    @Test
    fun ocrRequestsOfTheBoardExportedAsHttpArchive() {
        val request = ClientId(UUID.randomUUID())
        // 5000 ms after the epoch is 1970-01-01T00:00:05Z, the startedDateTime expected below.
        database.noteQueries.insertOcrRequest(request, Instant.ofEpochMilli(5_000), "https://ocr.localhost/read", "azure")
        // This request is linked to no group of the board, so it must be left out.
        database.noteQueries.insertOcrRequest(ClientId(UUID.randomUUID()), Instant.EPOCH, "other board", "azure")
        // Linking the request to the board's group is what puts it in the board's archive.
        database.noteQueries.insertGroupTitleNoteOcrInfo(group, request, NoteId(UUID.randomUUID()), "Ideas", null, null, 1)

        // The archive's entries are under log.entries, as in the HAR format.
        val entries = JSONObject(read(OcrRequestsExport(board, "Retro", UUID.randomUUID())).decodeToString()).getJSONObject("log").getJSONArray("entries")
        assertEquals(1, entries.length())
        assertEquals(listOf("1970-01-01T00:00:05Z", "https://ocr.localhost/read"),
            listOf(entries.getJSONObject(0).getString("startedDateTime"), entries.getJSONObject(0).getJSONObject("request").getString("url")))
    }

    @Test
    fun noteTurnedOnTheBoardIsSharedUpright() {
        // A quarter turn (1.55 rad snaps to 90 degrees) is rendered into a new JPEG, on its side.
        val turned = read(NoteExport(note(1.55f), UUID.randomUUID())).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The turned note comes back 20 wide and 40 tall.
        assertEquals(listOf(20, 40), listOf(turned.width, turned.height))
        // A note lying straight is served as stored.
        val straight = note(0.1f)
        // A 0.1 rad rotation is not a turn, so the file bytes must match the stored image exactly.
        val image = database.noteDao.queryByUuid(straight).executeAsOne().contentImageUuid
        assertArrayEquals(component.imageStoreProvider.get().noteImageFile(image, ImageSize.FULL).readBytes(),
            read(NoteExport(straight, UUID.randomUUID())))
    }
}
