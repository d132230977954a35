/*
 * Serves three callbacks of the review-notes screen, picked by switchId. 0 handles toolbar menu
 * clicks, 1 opens the OCR text editor for the given note, and any other value handles the editor's
 * result. An Edited result saves the new text and adds the note's UUID to editedNoteIds, whose
 * size is logged when the user moves on with action_next.
 */
package app.miro.export

import android.view.MenuItem
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.board.NoteRecord
import app.export3.Edited
import app.export3.ExportItem
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.EditOcrTextArgs
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroReviewNotesFragment
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class ReviewNotesCallback(
    val fragment: MiroReviewNotesFragment,
    val switchId: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (switchId) {
            0 -> {
                val menuItem = p1 as MenuItem
                if (menuItem.itemId == R.id.action_next) {
                    val totalNotes: Int = fragment.adapter.getCollectedNotes()
                    val filledInNotes: Int = fragment.adapter.getCount()
                    val analytics = fragment.analytics as AnalyticsTracker
                    val emptyNotes = totalNotes - filledInNotes
                    val editedNoteCount = fragment.editedNoteIds.size
                    // Logged now, or queued until analytics is set up (AnalyticsTracker.logEvent).
                    run track@{
                        // Equals totalNotes, since emptyNotes was derived from it.
                        val noteCount = emptyNotes + filledInNotes
                        // Percent of notes with text, rounded: 3 of 7 gives 300/7, about 42.86,
                        // logged as 43. The zero check avoids 0/0, whose NaN would make roundToInt
                        // throw.
                        val textNotePercent =
                            if (noteCount == 0) 0 else (filledInNotes * 100.0f / noteCount).roundToInt()
                        analytics.logEvent(
                            "Sharing-Miro-Review-Completed",
                            "noteCount" to noteCount,
                            "emptyNoteCount" to emptyNotes,
                            "textNoteCount" to filledInNotes,
                            "textNotePercent" to textNotePercent,
                            "editedNoteCount" to editedNoteCount
                        )
                    }
                    val parent = fragment.parentFragment as MiroExportFragment
                    parent.navigateToStep()
                }
                // Every menu item is reported as handled, not only action_next.
                return true
            }
            1 -> {
                val note = p1 as NoteRecord
                fragment.noteEditLauncher.launch(
                    EditOcrTextArgs(note.uuid, note.text, note.color, note.contentUuid)
                )
                return Unit
            }
            else -> {
                val result = p1 as ExportItem?
                // Any result other than Edited is ignored.
                if (result is Edited) {
                    val viewModel = fragment.viewModel
                    val noteUuid = result.noteUuid
                    val text = result.text
                    // The save runs in viewModelScope, so it is bound to the view model's lifetime
                    // rather than the fragment's.
                    viewModel.viewModelScope.launch {
                        viewModel.saveNoteText(noteUuid, text)
                    }
                    // Notes recorded here make up editedNoteCount at the next action_next.
                    fragment.editedNoteIds = fragment.editedNoteIds + noteUuid
                }
                return Unit
            }
        }
    }
}
