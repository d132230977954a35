package app.coroutines

import app.navigation.AddNoteToBoard
import app.navigation2.NoteEditorDestination
import app.ui2.NavigationMode
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment

/**
 * "Add another digital note": the note in the editor is saved, and the editor opens again, in its
 * place, for a new note on the same board (the one made for a new board's first note) and in the
 * same group when the note was added for one. With [closeAfterSave] the editor only closes.
 */
suspend fun noteFlowCoroutine(fragment: NoteEditorFragment, closeAfterSave: Boolean) {
    val viewModel = fragment.viewModel
    fragment.cleanupAndFinish(save = true, navigateUp = closeAfterSave)
    if (closeAfterSave) return
    val boardUuid = viewModel.boardUuid ?: viewModel.createdBoardUuid ?: return
    val group = (viewModel.input as? AddNoteToBoard)?.targetGroupUuid
    fragment.appNavigator.navigate(NoteEditorDestination(AddNoteToBoard(boardUuid, group)), NavigationMode.Replace)
}
