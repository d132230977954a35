/*
 * Handles three button clicks on the note details screen, picked by the type code: show the board
 * (0), delete the current note (1), and edit or enhance it (any other code). The delete and edit
 * paths look up the fragment's current noteId in the adapter, and a note not found there makes the
 * click do nothing.
 */
package notedetails

import analytics.UserAction
import android.view.View
import app.navigation2.BoardDestination
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import common.AppDependencies
import app.navigation.ShowBoard
import extensions.DialogExtensions
import app.note.DetectMode
import app.ui2.ImageTextConfig
import app.ui2.NavigationMode
import navigation.NavigatorTarget
import util.Extensions

class ViewClicklistener(
    view: View,
    val fragment: NoteDetailsFragment,
    val type: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (type) {
            0 -> {
                // The board shown is the root board, replacing the current destination rather than
                // stacking on it.
                NavigatorTarget.navigate(fragment.navigator, BoardDestination(
                    ShowBoard(6, (Extensions.dependencies(fragment) as AppDependencies).rootBoard(), null)),
                    NavigationMode.Replace, false, null, 12)
                fragment.viewModel.trackAction(UserAction.SHOW_IN_BOARD)
            }
            1 -> {
                val note = fragment.notesAdapter.findNote(fragment.noteId)
                if (note != null) {
                    // The note's id is passed as the dialog's payload, so the answer can be tied
                    // back to this note.
                    DialogExtensions.show(fragment.deleteDialog, note.id, 14)
                }
            }
            else -> {
                val note = fragment.notesAdapter.notes.find {
                    it.id == fragment.noteId
                }
                // For an already enhanced note, background separation mode re-enhances at once,
                // while other modes first ask through a confirmation dialog carrying the note id.
                if (note != null && note.isEnhanced) {
                    val noteId = note.id
                    if (note.detectMode == DetectMode.BACKGROUND_SEPARATION) {
                        fragment.enhanceNote(noteId)
                    } else {
                        val dialogs = fragment.enhanceDialog
                        DialogExtensions.show(dialogs, ImageTextConfig().apply {
                            startTextRes = R.string.notedetails_confirmEnhance_title
                            topTextRes = R.string.notedetails_confirmEnhance_text
                            bottomTextRes = R.string.notedetails_confirmEnhance_action
                            this.extraParcelable = noteId
                        }, 8)
                    }
                } else if (note != null && !note.isEnhanced) {
                    // A note that is not yet enhanced opens the editor instead.
                    fragment.viewModel.trackAction(UserAction.EDIT_NOTE)
                    fragment.editNote(note.id, false)
                }
            }
        }
    }
}
