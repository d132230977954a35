/*
 * Sets the editor's note-added label to a plural string that shows how many notes were created and
 * the name of the group they go to.
 */
package app.noteeditor

import app.navigation.AddNoteToBoard
import app.navigation.CreateNote
import app.navigation.EditNote
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import kotlinx.coroutines.withContext
import up.j0_2

class NoteAddedLabelUpdater(private val fragment: NoteEditorFragment) {
    suspend fun update() {
        val vm = fragment.viewModel
        val size = vm.createdNoteUuids2.size
        // The count both picks the plural form and fills the first placeholder. The
        // anonymous-group text is used when the input is not AddNoteToBoard, has no target group,
        // or the share fetch returns null.
        fragment.binding.noteAdded.text = fragment.resources.getQuantityString(
            R.plurals.noteEditor_noteAdded_label, size, size,
            when (val ip = vm.input) {
                is EditNote, is CreateNote -> null
                is AddNoteToBoard -> ip.targetGroupUuid?.let {
                    withContext(j0_2.a) {
                        vm.boardRepository.fetchShare(
                            it
                        )
                    }
                }
            } ?: fragment.getString(R.string.noteEditor_anonymousGroup_label),
        )
    }
}
