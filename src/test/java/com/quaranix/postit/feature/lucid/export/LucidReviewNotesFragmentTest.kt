/*
 * Opens the Lucid export dialog for the welcome board straight from its fragment factory. It
 * checks that the review step lists every note the export review query returns. It then opens a
 * group holding a note without digital text and edits that note's text through
 * EditOcrTextDialogFragment. The edit is confirmed in two ways: by polling the database until the
 * note's userProvidedText changes, and by the review's set of edited notes.
 */
package com.quaranix.postit.feature.lucid.export

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.export3.ExportGroupItem
import app.navigation.OcrArguments
import com.quaranix.postit.R
import com.quaranix.postit.ExportScreenTest
import com.quaranix.postit.feature.export.EditOcrTextDialogFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startMainActivity
import com.quaranix.postit.welcomeBoard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LucidReviewNotesFragmentTest : ExportScreenTest() {
    /**
     * The Lucid export's review lists the board's notes by group; a group opens to its notes, and
     * the text given to a note in EditOcrTextDialogFragment is stored as the note's text.
     */
    @Test
    fun reviewListsTheBoardsNotesAndStoresAnEditedText() {
        val board = component.welcomeBoard()
        val activity = component.startMainActivity { controller = it }
        val screen = component.lucidExportFragmentFactoryProvider.get().createFragment(OcrArguments(board.uuid, false, null)) as DialogFragment
        screen.show(activity.supportFragmentManager, "lucid")
        // Both the dialog being added and the review's view existing are awaited, since the view
        // is read right after.
        idleUntil { screen.isAdded && screen.childFragmentManager.fragments.any { it is LucidReviewNotesFragment && it.view != null } }
        val review = screen.childFragmentManager.fragments.filterIsInstance<LucidReviewNotesFragment>().single()
        val rows = review.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list)
        assertEquals("Review notes", review.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        // More than one item means the grouped rows have loaded.
        idleUntil { review.adapter.itemCount > 1 }

        // Only rows with a noteUuid are notes, and the adapter's collected count must equal
        // theirs.
        val notes = component.databaseProvider.get().noteDao.selectNotesForMiroExportReview(board.uuid).executeAsList().filter { it.noteUuid != null }
        assertEquals(notes.size, review.adapter.getCollectedNotes())
        val items = review.adapter.requireStore().items
        // The first group that holds a note without digital text; that note is the one edited
        // below.
        val group = items.indexOfFirst { it is ExportGroupItem && it.group.notes.any { note -> !note.hasDigitalText } }
        val note = (items[group] as ExportGroupItem).group.notes.indexOfFirst { !it.hasDigitalText }
        idleUntil { rows.findViewHolderForAdapterPosition(group) != null }
        rows.findViewHolderForAdapterPosition(group)!!.itemView.performClick()
        // Once the group is open its notes follow its row, so the note's row is at group + 1 +
        // note; for a group at position 2 and its first note, that is position 3.
        idleUntil { rows.findViewHolderForAdapterPosition(group + 1 + note) != null }
        rows.findViewHolderForAdapterPosition(group + 1 + note)!!.itemView.findViewById<android.view.View>(R.id.button_edit).performClick()

        idleUntil { review.childFragmentManager.fragments.any { it is EditOcrTextDialogFragment && it.dialog?.isShowing == true } }
        val dialog = review.childFragmentManager.fragments.filterIsInstance<EditOcrTextDialogFragment>().single().dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.ocr_text)!!.setText("Plan the launch")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // items was read before the edit, so it still names the note that was edited.
        val edited = (items[group] as ExportGroupItem).group.notes[note].uuid
        // The stored text is polled until it appears rather than read once after the click.
        idleUntil {
            component.databaseProvider.get().noteDao.selectNotesForMiroExportReview(board.uuid).executeAsList()
                .single { it.noteUuid == edited }.userProvidedText == "Plan the launch"
        }
        // Exactly one note was edited, so the set holds one entry.
        assertEquals(1, review.ocrEditedSet.size)
    }
}
