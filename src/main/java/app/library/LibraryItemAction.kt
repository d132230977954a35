package app.library

import android.view.View
import app.fragment.requireArgs
import app.geo.ItemId
import app.note.DeletionState
import app.note.SyncState
import viewutil.hideSoftInputMethod
import app.navigation.BoardPicked
import app.navigation.PickBoardKey as BoardPicker
import app.navigation.Dismissed
import app.navigation.LibraryDestination
import app.navigation.PickNoteKey as NotePicker
import com.quaranix.postit.feature.library.LibraryFragment
import app.navigation.ExistingBoardAction
import app.navigation.NotePicked
import app.navigation2.BoardDestination
import app.navigation2.NoteDetailsDestination
import app.navigation.InitiatedFrom
import app.navigation.ShowBoardDestination
import app.ui2.NavigationMode
import app.util2.show
import cloudsync.conflict.ConflictArguments
import cloudsync.conflict.EditConflictResolution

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
        val destination = fragment.requireArgs<LibraryDestination>()
        when (destination) {
            is BoardPicker -> fragment.setBoardWidgetResult(BoardPicked(itemId))
            is NotePicker, is Dismissed ->
                when {
                    fragment.isSelecting -> {
                        // Boards still importing (progress below 1) ignore taps while selecting,
                        // so a partially imported board can never enter the selection.
                        if ((viewHolder as GrowingImageViewHolder).board.importProgress >= 1f) {
                            // The keyboard is hidden before toggling so an open search field does
                            // not stay focused over the selection change.
                            hideSoftInputMethod(viewHolder.itemView)
                            fragment.presenter.toggleBoardSelection(itemId)
                        }
                    }
                    // A board in conflict opens its resolution instead of the board: deleted on
                    // the server, deleted here (the row's deleted flag), or edited on both sides.
                    tormeRaState == SyncState.CONFLICT -> fragment.cloudConflictDialog.show(
                        ConflictArguments(itemId, boardTitle, when {
                            boardDeletionState == DeletionState.DELETED_REMOTELY -> EditConflictResolution.DELETE_SERVER_EDIT_LOCAL
                            boardHasChanges -> EditConflictResolution.DELETE_LOCAL_EDIT_SERVER
                            else -> EditConflictResolution.EDITS
                        }),
                    )
                    else -> {
                        // The note picker takes a single-note board's note, or picks in the
                        // board; the library opens a single-note board's note, or the board.
                        val noteUuid = (viewHolder as GrowingImageViewHolder).board.singleNote?.uuid
                        when {
                            destination is NotePicker && noteUuid != null -> fragment.setNotesWidgetResult(NotePicked(noteUuid))
                            destination is NotePicker -> fragment.appNavigator.navigate(
                                BoardDestination(ExistingBoardAction(itemId, destination.resultKey)),
                                NavigationMode.Push,
                            )
                            noteUuid != null -> {
                                fragment.appNavigator.navigate(
                                    NoteDetailsDestination(ShowBoardDestination(itemId, noteUuid, InitiatedFrom.LIBRARY)),
                                    NavigationMode.Push,
                                )
                                fragment.isLaunchingNewScreen = true
                            }
                            else -> fragment.openBoard(itemId)
                        }
                    }
                }
        }
    }
}
