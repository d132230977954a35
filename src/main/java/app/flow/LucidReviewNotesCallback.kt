package app.flow

import android.view.MenuItem
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidReviewNotesFragment
import app.board.NoteRecord
import app.notetext.EditNoteTextInput
import app.navigation.ExportResult
import app.notetext.RenderResult
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class LucidReviewNotesCallback(
    private val fragment: LucidReviewNotesFragment,
    private val lambdaId: Int,
) : Function1<Any?, Any?> {
    /**
     * lambdaId picks the handler: 0 is the menu click, 1 opens the text editor for a note,
     * anything else takes an edit result.
     */
    override fun invoke(p1: Any?): Any? = when (lambdaId) {
        0 -> {
            val item = p1 as MenuItem
            with(fragment) {
                if (item.itemId == R.id.action_next) {
                    val totalNotes = adapter.noteCount()
                    val textNotes = adapter.textNoteCount()
                    // Example: 10 notes with 7 holding text give 3 empty notes; noteCount adds
                    // them back to 10.
                    val emptyNoteCount = totalNotes - textNotes
                    val noteCount = emptyNoteCount + textNotes
                    with(analytics) {
                        val editedNoteCount = fragment.ocrEditedSet.size
                        log(
                            "Sharing-Lucid-Review-Completed",
                            "noteCount" to noteCount,
                            "emptyNoteCount" to emptyNoteCount,
                            "textNoteCount" to textNotes,
                            "textNotePercent" to when (val count = noteCount) {
                                // Guards against dividing by zero on a board with no notes.
                                0 -> 0
                                else -> (textNotes * 100f / count).roundToInt()
                            },
                            "editedNoteCount" to editedNoteCount,
                        )
                    }
                    (parentFragment as LucidExportFragment).updateChildFragment()
                }
            }

            // Returning true marks the menu item as handled, whichever item it was.
            true
        }
        1 -> {
            val record = p1 as NoteRecord
            fragment.ocrTextDialogListener.launch(
                EditNoteTextInput(record.uuid, record.text, record.color, record.image)
            )
            Unit
        }
        else -> {
            val result = p1 as ExportResult
            if (result is RenderResult) {
                val note = result
                val noteUuid = note.noteUuid
                val noteText = note.text

                val viewModel = fragment.viewModel
                // The note text is saved in the view model scope, so the save keeps running if the
                // fragment goes away.
                viewModel.viewModelScope.launch {
                    viewModel.boardRepository.updateNoteText(noteUuid, noteText)
                }

                // A set, so editing the same note more than once counts it only once in
                // editedNoteCount.
                fragment.ocrEditedSet = fragment.ocrEditedSet + noteUuid
            }
            Unit
        }
    }
}
