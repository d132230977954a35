/*
 * Exercises the board export screen under Robolectric. Each test opens it for the welcome board
 * through exportScreenOfWelcomeBoard with a chosen format, waits for the chooser intent the screen
 * starts, and reads the shared file back through the content resolver. The OCR tests first approve
 * OCR and add an unrecognised note, which makes a prompt appear before anything is shared. Only
 * the answer to that prompt decides whether the notes reach the stub OCR server.
 */
package com.quaranix.postit.feature.export

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import com.quaranix.postit.R
import com.quaranix.postit.ExportScreenTest
import com.quaranix.postit.StandInServer
import com.quaranix.postit.capture.wordPicture
import app.renderer.OcrClient
import stubs.ocr.OcrServer
import org.junit.Rule
import org.robolectric.annotation.GraphicsMode
import com.quaranix.postit.exportScreenOfWelcomeBoard
import com.quaranix.postit.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard
import com.quaranix.postit.idleUntil
import com.quaranix.postit.welcomeBoard
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExportBoardFragmentTest : ExportScreenTest() {
    /** The library's Share opens the export screen; Text shares the board's text file through the chooser. */
    @Test
    fun libraryShareExportsTheBoardAsText() {
        // The helper returns the activity, the library and the export fragment; the lambda stores
        // the activity controller in the inherited controller property.
        val (activity, library, export) = component.exportScreenOfWelcomeBoard(R.id.item_txt) { controller = it }
        val board = component.welcomeBoard()

        val shadow = shadowOf(activity)
        // Peeking does not consume the started intent, so the next line can still take it with
        // nextStartedActivityForResult.
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val chooser = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser does not carry the shared file itself; the real ACTION_SEND intent is
        // wrapped in its EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The chosen app reads the file from ExportContentProvider (on a binder thread, not the main one).
        val text = Executors.newSingleThreadExecutor().submit<String> {
            // get() blocks the test thread until the read on the executor thread is done.
            app.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
        }.get()
        // The text is passed as the assertion message, so a failure shows what was actually
        // shared.
        assertTrue(text, text.startsWith(board.name))

        // The chosen app took the file: the screen closes and the library leaves its selection.
        shadow.receiveResult(chooser, android.app.Activity.RESULT_OK, null)
        idleUntil { activity.supportFragmentManager.fragments.none { it is ExportBoardFragment } }
        idleUntil { !library.isSelecting }
    }

    @get:Rule
    val ocr = OcrServer().let { StandInServer(it, it.baseUrl, OcrClient.BASE_URL_PROPERTY) }

    /** Answered "recognise", the prompt sends the notes to the OCR server first; the shared text holds what it read. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun acceptedOcrPromptSharesTheRecognisedText() {
        component.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard(component.wordPicture("MILK"))
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_txt) { controller = it }

        val tag = "dialog:performOcrBeforeExport"
        // The dialog fragment can be found by its tag before its dialog exists, so the wait is on
        // the dialog itself.
        idleUntil { (export.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog != null }
        (export.childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<View>(android.R.id.button1).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val send = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = Executors.newSingleThreadExecutor().submit<String> {
            app.contentResolver.openInputStream(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes().decodeToString() }
        }.get()
        // The recognised word shows up as a "* " line in the text export.
        assertTrue(text, text.contains("* MILK"))
        // Exactly one request reached the stub, so the note was recognised once.
        assertEquals(1, ocr.server.received.size)
    }

    /** With OCR approved and notes never recognised, the export asks first; "share without" shares the file as it is. */
    @Test
    fun unrecognisedNotesAskForOcrBeforeTheExport() {
        component.approveOcrAndAddAnUnrecognisedNoteToTheWelcomeBoard()
        val (activity, _, export) = component.exportScreenOfWelcomeBoard(R.id.item_xlsx) { controller = it }

        val tag = "dialog:performOcrBeforeExport"
        idleUntil { (export.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog != null }
        // While the prompt is open, no chooser has been started yet.
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() == null)
        (export.childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.findViewById<View>(android.R.id.button2).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val send = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // This is the standard MIME type for an xlsx spreadsheet, matching the R.id.item_xlsx
        // format chosen above.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", send.type)
    }
}
