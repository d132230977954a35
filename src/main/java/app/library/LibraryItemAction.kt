package app.library

import android.view.View
import app.contract.contractArguments
import app.geo.ItemId
import app.note.DeletionState
import app.note.SyncState
import app.ui.hideSoftInputMethod
import app.navigation.BoardPicked
import com.quaranix.postit.common.ui.contracts.BoardPicker
import app.navigation.Dismissed
import app.navigation.LibraryDestination
import com.quaranix.postit.common.ui.contracts.NotePicker
import com.quaranix.postit.feature.library.LibraryFragment
import kotlinx.coroutines.launch

/**
 * A click on a [BoardViewHolder], the behavior differs based on the fragment's destination:
 *  - [BoardPicker]: Selects the board and returns it to the component that requested the selection.
 *  - [NotePicker] or [Dismissed]:
 *     - While boards are being selected, toggles selection of the board once it is fully imported.
 *     - Otherwise an action bar is shown with actions related to the board.
 */
internal class LibraryItemAction(
    private val fragment: LibraryFragment,
) : (ItemId, String, SyncState, DeletionState?, Boolean, BoardViewHolder) -> Unit {

    /**
     * Handles one board tap; every argument is passed through unchanged to the action picker, so
     * the picker sees the same sync and deletion state the row was bound with.
     */
    override fun invoke(
        itemId: ItemId,
        boardTitle: String,
        tormeRaState: SyncState,
        boardDeletionState: DeletionState?,
        boardHasChanges: Boolean,
        viewHolder: BoardViewHolder,
    ) {
        // The destination is read on every click, not cached, so it always reflects the arguments
        // the fragment currently holds.
        val destination = fragment.contractArguments<LibraryDestination>()
        when (destination) {
            is BoardPicker -> fragment.publishBoardResult(BoardPicked(itemId))
            is NotePicker, is Dismissed ->
                when {
                    fragment.isSelecting -> {
                        // Boards still importing (progress below 1) ignore taps while selecting,
                        // so a partially imported board can never enter the selection.
                        if (viewHolder.board.importProgress >= 1f) {
                            // The keyboard is hidden before toggling so an open search field does
                            // not stay focused over the selection change.
                            viewHolder.itemView.hideSoftInputMethod()
                            fragment.presenter.toggleBoardSelection(itemId = itemId)
                        }
                    }
                    else -> fragment.startedScope.launch {
                        // Runs in the started scope, so the picker is only shown while the
                        // fragment is at least started.
                        fragment.actionPicker.pickAction(
                            destination = destination,
                            boardItemId = itemId,
                            boardTitle = boardTitle,
                            tormeRaState = tormeRaState,
                            boardDeletionState = boardDeletionState,
                            boardHasChanges = boardHasChanges,
                            trigger = viewHolder.itemView,
                        )
                    }
                }
        }
    }
}
