// Kinds 0 and 3-7 of NoteEditorCoroutine (another version's enter and exit steps: text hiding, the load
// failure, the enter transition, the mode switch), and kind 1's position effect for a note added with no
// target group (NotePositionEffect is out); kind 1's merge into a target group and kind 2 (the colour
// picker's pen moves) are in NoteEditorCoroutine.
package app.noteeditor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.v0_2
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import app.navigation.AddNoteToBoard
import kotlinx.coroutines.CoroutineScope
import app.board2.NotePositionEffect
import repository.BoardRepositoryImpl

/**
 * One suspend block per caseIndex, so a single class serves several launch sites; an index above 6
 * falls through to the DRAW branch.
 */
class NoteEditorCoroutineRest(
    private val fragment: NoteEditorFragment,
    private val caseIndex: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (caseIndex) {
            0 -> {
                fragment.binding.noteEditor.awaitTextHidden()
            }

            1 -> {
                // The rest of kind 1 (in NoteEditorCoroutine): a note added with no target group
                // gets a position effect (NotePositionEffect, still out).
                val viewModel = fragment.viewModel
                val input = viewModel.input
                if (input is AddNoteToBoard) {
                    val createdGroupUuid = viewModel.getCreatedGroupUuid()
                    if (createdGroupUuid != null && input.targetGroupUuid == null) {
                        (viewModel.boardRepository as BoardRepositoryImpl).operationsQueue.enqueue(
                            NotePositionEffect(createdGroupUuid, 1)
                        )
                    }
                }
            }

            3 -> {
                c5_2.E()
                UiUtils.y(fragment.requireContext(), R.string.noteEditor_noteFailedToLoad_label)
                (fragment.appNavigator as AppNavigatorImpl).goBack()
            }

            4 -> {
                val viewModel = fragment.viewModel
                // Comparing with true treats both false and null as failure, which schedules the
                // load-failed branch once the lifecycle reaches RESUMED.
                if (viewModel.logData() != true) {
                    v0_2.n(fragment.lifecycle, Lifecycle.State.RESUMED, NoteEditorCoroutineRest(fragment, 3))
                }
                c5_2.E()
                // The enter transition is started even when loading failed, so the postponed
                // transition is never left waiting.
                fragment.startPostponedEnterTransition()
            }

            5 -> {
                val viewModel = fragment.viewModel
                viewModel.logData()
                // The flag is cleared after first use, so editing starts directly only once; later
                // runs just request focus.
                if (fragment.skipEnterAnimation) {
                    fragment.binding.noteEditor.textContainer.startEditing()
                    fragment.skipEnterAnimation = false
                } else {
                    val editor = fragment.binding.noteEditor
                    editor.requestFocus()
                }
            }

            6 -> {
                NoteEditorFragment.applyModeAsync(fragment, EditorMode.RESIZE)
            }

            else -> {
                val mode: EditorMode = EditorMode.DRAW
                NoteEditorFragment.applyModeAsync(fragment, mode)
            }
        }
    }
}
