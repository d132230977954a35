/*
 * Serves as three review-notes callbacks chosen by lambdaId, each casting its untyped argument. 0
 * handles a menu item; on the next action it reports note counts and advances the parent export
 * fragment, and it returns true either way. 1 opens the OCR text editor for a note. Any other id
 * takes the editor's result and, for an edit, saves the text and marks the note edited.
 */
package app.flow

import android.view.MenuItem
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidReviewNotesFragment
import app.analytics.AnalyticsTracker
import app.board.NoteRecord
import app.export3.Edited
import app.export3.ExportItem
import app.sync.NoteRepository
import com.quaranix.postit.feature.export.EditOcrTextArgs
import kotlinx.coroutines.launch

class LucidReviewNotesCallback(
    private val fragment: LucidReviewNotesFragment,
    private val lambdaId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (lambdaId) {
        0 -> {
            val item = p1 as MenuItem
            with(fragment) {
                if (item.itemId == R.id.action_next) {
                    val totalNotes = adapter.getCollectedNotes()
                    val textNotes = adapter.getCount()
                    // For example, totalNotes 5 and textNotes 3 give emptyNoteCount 2, and
                    // noteCount 2 + 3 = 5, so noteCount always equals totalNotes.
                    val emptyNoteCount = totalNotes - textNotes
                    val noteCount = emptyNoteCount + textNotes
                    val editedNoteCount = fragment.ocrEditedSet.size
                    (analytics as AnalyticsTracker).trackLucidReviewCompleted(noteCount, emptyNoteCount, textNotes, editedNoteCount)
                    (parentFragment as LucidExportFragment).updateChildFragment()
                }
            }

            true
        }
        1 -> {
            val record = p1 as NoteRecord
            fragment.ocrTextDialogListener.launch(
                EditOcrTextArgs(record.uuid, record.text, record.color, record.contentUuid)
            )
            Unit
        }
        else -> {
            val result = p1 as ExportItem?
            if (result is Edited) {
                val noteUuid = result.noteUuid
                val noteText = result.text

                val viewModel = fragment.viewModel
                // The save runs in the view model's scope, not the fragment's. The edited mark
                // below is set without waiting for the save to finish.
                viewModel.viewModelScope.launch {
                    (viewModel.boardRepository as NoteRepository).updateNoteText(noteUuid, viewModel.boardUuid, noteText)
                }

                fragment.ocrEditedSet = fragment.ocrEditedSet + noteUuid
            }
            Unit
        }
    }
}
