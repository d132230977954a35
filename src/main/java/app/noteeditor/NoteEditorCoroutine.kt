package app.noteeditor

import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import app.navigation.AddNoteToBoard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import app.board2.NoteActionTask
import app.sync.NoteRepository as BoardRepositoryImpl

/**
 * One suspend block per caseIndex, so a single class serves several launch sites. Kinds 1 and 2 are
 * here; the others are in NoteEditorCoroutineRest.
 */
class NoteEditorCoroutine(
    private val fragment: NoteEditorFragment,
    private val caseIndex: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (caseIndex) {
            1 -> {
                val viewModel = fragment.viewModel
                val repository = viewModel.boardRepository

                // Pending OCR is processed before the created group is read, so the group lookup
                // sees its result.
                viewModel.processPendingOcr()
                val input = viewModel.input
                // Placement work is queued only when the editor was opened to add a note to a
                // board and a group was actually created.
                if (input is AddNoteToBoard) {
                    val createdGroupUuid = viewModel.createdGroupUuid
                    if (createdGroupUuid != null) {
                        val targetGroupUuid = input.targetGroupUuid
                        // With a target group the new group is merged into it on the same board.
                        if (targetGroupUuid != null) {
                            (repository as BoardRepositoryImpl).operationsQueue.enqueue(
                                NoteActionTask(input.boardUuid, createdGroupUuid, targetGroupUuid)
                            )
                        }
                    }
                }
            }

            2 -> {
                // collectLatest cancels the previous handler when a new loading value arrives, so
                // only the newest state is acted on.
                fragment.loadingFlow.collectLatest(NoteEditorExitCoroutine(fragment, 1))
            }
        }
    }
}
