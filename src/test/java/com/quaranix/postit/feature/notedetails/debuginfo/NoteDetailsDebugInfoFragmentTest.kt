/*
 * Tests the note debug info screen against a note written straight to the database. The test
 * stores a board, a group, a note and an OCR record, publishes the note's id through the
 * companion, and then starts an activity whose fragment is built from that id. It waits for the
 * loaded rows, checks their values, presses the bug report action and inspects the mail intent
 * that is started. The note must be stored before the activity is built.
 */
package com.quaranix.postit.feature.notedetails.debuginfo

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.geo.BoardGridMode
import app.geo.ClientId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.navigation.ScreenshotArguments
import app.note.DetectMode
import app.note.SyncState
import app.notedetails.debuginfo.DebugInfoFragmentFactory
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import java.time.Instant
import java.util.Locale
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteDetailsDebugInfoFragmentTest {
    private val component = (startedApp() as PostItApplication).generatedComponent() as AppComponent
    private val database = component.databaseProvider.get()

    /**
     * Robolectric builds this activity from its class, so the fragment reads the id from the
     * companion; it throws if storeNote has not run first.
     */
    class DebugActivity : FragmentContainerActivity({ DebugInfoFragmentFactory().createFragment(ScreenshotArguments(note!!, null)) })

    companion object {
        var note: SyncId? = null
    }

    /** A 3x3 note in group "List" of board "Shopping", its text "MILK" recognised by one request. */
    private fun storeNote(): SyncId {
        val board = ItemId(UUID.randomUUID())
        // The board is inserted first because the group below refers to its id.
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Shopping", Instant.now(), null, false, null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "List", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        val content = NoteId(UUID.randomUUID())
        val uuid = SyncId(UUID.randomUUID())
        // The 76.2 mm sides and SIZE_3X3 are what the layout row must show as "76.2x76.2 mm
        // (3x3)"; `content` is reused for the OCR record.
        database.noteDao.insertNote(uuid, null, 0, 1f, 2f, 76.2f, 76.2f, SizeClass.SIZE_3X3, 0, 1, 0f,
            Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, content, DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
        val request = ClientId(UUID.randomUUID())
        // The OCR request row must exist before the OCR info that refers to it.
        database.noteQueries.insertOcrRequest(request, Instant.now(), "ocr", "Android test")
        // The recognised text is tied to the note's own content id, and the test expects this
        // record to count as up to date.
        database.noteQueries.insertNoteOcrInfo(uuid, request, content, "MILK", Locale.ENGLISH, 0.9f, 1)
        return uuid
    }

    /**
     * Finds the section, then the row inside it, then that row's title text; it throws if either
     * id is absent.
     */
    private fun row(parent: View, section: Int, row: Int) =
        parent.findViewById<View>(section).findViewById<View>(row).findViewById<TextView>(R.id.title).text.toString()

    /** The note's debug info is shown, and "report a problem" mails it with its board attached. */
    @Test
    fun showsTheNotesDebugInfoAndMailsIt() {
        note = storeNote()
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        val root = activity.window.decorView
        // The rows fill in after loading, so the test waits for the quoted OCR text before it
        // checks anything else.
        idleUntil { row(root, R.id.ocr, R.id.text) == "\"MILK\"" }
        assertEquals("List", row(root, R.id.note, R.id.group))
        assertEquals("76.2x76.2 mm (3x3)", row(root, R.id.layout, R.id.size))
        assertEquals("Yes", row(root, R.id.ocr, R.id.up_to_date))
        // No edits were stored, so the edits section is expected to be hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.edits).visibility)

        root.findViewById<View>(R.id.action_bug_report).performClick()
        // The main looper runs the click's posted work; the test then polls until an activity
        // start has been recorded.
        shadowOf(Looper.getMainLooper()).idle()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals(listOf("developers@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val attachments = mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(attachments.any { it.toString().contains("boards") })
    }
}
