/*
 * Tests the OCR service against a local stub OCR server. Each case seeds a board, a group and a
 * note whose picture is a rendered word. It runs recognition on a batch, then reads back the
 * note's detected text and OCR run count. The cases cover storing text and skipping a note already
 * up to date, a server error followed by a retry, and a note too large for the sprite sheet. Two
 * more check the pixels a rotated note covers on the sheet and recognition queued for a whole
 * board. Native graphics mode draws real pixels, which the sheet test reads.
 */
package app.notes

import android.graphics.Color
import app.content.BoardsAccess
import app.content.OcrErrorType
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.geo.BoardGridMode
import app.geo.ItemId
import com.quaranix.postit.capture.wordPicture
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import app.renderer.OcrClient
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.startedApp
import java.time.Instant
import java.util.UUID
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.ocr.OcrServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrServiceTest {
    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent
    private val database = component.databaseProvider.get()
    private val server = OcrServer()
    private val board = ItemId(UUID.randomUUID())
    /**
     * The base URL property is set inside the same initialiser that takes the service from the
     * component, so the property is in place first.
     */
    private val service = run {
        System.setProperty(OcrClient.BASE_URL_PROPERTY, server.baseUrl)
        component.ocrServiceProvider.get()
    }

    @After
    fun tearDown() {
        System.clearProperty(OcrClient.BASE_URL_PROPERTY)
        server.close()
    }

    /** A note of a [side] mm square (76 by default), its picture the word [text] in black on white. */
    private fun note(text: String, side: Float = 76f): SyncId {
        runBlocking { component.settingsRepositoryProvider.get().update { it.setEnableOcrApprovalPrompt() } }
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Shopping", Instant.now(), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "List", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        // The content id refers to a picture of the word in black on white.
        val content = component.wordPicture(text)
        return SyncId(UUID.randomUUID()).also {
            // side is used for both the width and the height of the note.
            database.noteDao.insertNote(it, null, 0, 1f, 2f, side, side, SizeClass.entries.last(), 0, 1, 0f,
                Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, content, DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
        }
    }

    /**
     * Reads the board's only note as (detectedText, ocrRunsCnt); both are null before any
     * successful run.
     */
    private fun stored() = database.noteDao.selectNotesForBoard(board).executeAsOne().let { it.detectedText to it.ocrRunsCnt }

    @Test
    fun recognisedTextIsStoredAndAnUpToDateNoteIsNotSentAgain() = runBlocking {
        val note = note("MILK")
        // A copy-on-write list is used because the collector appends from Dispatchers.Default
        // while the test thread reads it.
        val states = java.util.concurrent.CopyOnWriteArrayList<Set<SyncId>>()
        val watcher = launch(Dispatchers.Default) { service.state.collect { states += it } }

        assertEquals(OcrErrorType.SUCCESS, service.recognize(OcrBatch(setOf(note), force = false, retryOcr = false)))
        assertEquals("MILK" to 1, stored())
        // The state set going back to empty means no note is in progress any more; the first
        // non-empty state must hold exactly this note.
        idleUntil { states.last().isEmpty() }
        watcher.cancel()
        assertEquals(setOf(note), states.first { it.isNotEmpty() })

        assertEquals(OcrErrorType.SUCCESS, service.recognize(OcrBatch(setOf(note), force = false, retryOcr = false)))
        // The second call, with force false, still reports SUCCESS, but the stub received only the
        // first request.
        assertEquals(1, server.received.size)
    }

    @Test
    fun serverErrorStoresNothingAndARetryRecognisesTheNote() = runBlocking {
        val note = note("EGGS")
        // Setting unavailable to 1 makes the stub fail one request.
        server.unavailable = 1

        assertEquals(OcrErrorType.SERVICE_ERROR, service.recognize(OcrBatch(setOf(note), force = false, retryOcr = false)))
        // After the error neither the text nor a run count is stored.
        assertEquals(null to null, stored())

        // With retryOcr true the note is sent again, and the run count reads 1, so the failed
        // attempt is not counted.
        assertEquals(OcrErrorType.SUCCESS, service.recognize(OcrBatch(setOf(note), force = false, retryOcr = true)))
        assertEquals("EGGS" to 1, stored())
    }

    /** A note larger than the whole sprite sheet is sent on its own, as its stored picture. */
    @Test
    fun largeNoteIsRecognisedOnItsOwn() = runBlocking {
        // A 400 mm side makes the note larger than the whole sprite sheet.
        val note = note("JAM", 400f)
        assertEquals(OcrErrorType.SUCCESS, service.recognize(OcrBatch(setOf(note), force = false, retryOcr = false)))
        assertEquals("JAM" to 1, stored())
    }

    /** A note turned a quarter on the board is drawn turned into its own cell of the sheet, filling it. */
    @Test
    fun turnedNoteFillsItsCellOfTheSheet() = runBlocking {
        // A 76 by 50 note turned by π/2 radians is built directly and passed to the sheet builder.
        val note = Note(SyncId(UUID.randomUUID()), 76f, 50f, component.wordPicture("TEA"), (Math.PI / 2).toFloat(), null)
        val batch = component.spriteSheetBuilderProvider.get().buildSpriteSheet(listOf(note))!!
        val cell = batch.notes.single()
        val sheet = (batch.image as SpriteSheetImage).sheet.bitmap
        // A pixel is non-white exactly when its centre (x + 0.5, y + 0.5) lies inside the cell, so
        // the turned note fills its cell and draws nothing outside it.
        for (y in 0 until sheet.height) for (x in 0 until sheet.width) {
            assertEquals("($x, $y)", cell.contains(x + 0.5f, y + 0.5f), sheet.getPixel(x, y) != Color.WHITE)
        }
    }

    /** The onboarding's pending work: OCR turned on for a board recognises the board's notes. */
    @Test
    fun queuedBoardHasItsNotesRecognised() = runBlocking {
        note("TEA")
        // The board's raw uuid is queued, and the test waits until the background work has stored
        // "TEA".
        service.enqueueRecognitionWork(BoardsAccess(setOf(ParcelableUuid2(board.raw))))
        idleUntil { stored().first == "TEA" }
    }
}
