/*
 * Handles a tap on a library item. It first blocks repeated launches with a fragment flag, then
 * briefly waits on the item view while a side job runs. Conflicted items open conflict resolution.
 * Otherwise a board with a single note opens that note, or returns it in pick mode. Any other
 * board opens the board, or in pick mode gets an existing-board action.
 */
package app.library

import app.geo.BoardItemId
import app.navigation.ExistingBoardAction
import app.navigation.InitiatedFrom
import app.navigation.LibraryDestination
import app.ui2.NavigationMode
import app.navigation.NotePicked
import app.navigation.PickNoteKey
import app.navigation.ShowBoard
import app.navigation.ShowBoardDestination
import app.note.DeletionState
import app.note.SyncState
import app.util.FragmentUtils
import cloudsync.conflict.ConflictArguments
import cloudsync.conflict.EditConflictResolution
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.feature.library.LibraryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Values are captured when the click is handled: the sync and deletion fields and editedLocally
 * choose the conflict path, and destination chooses between pick mode and plain navigation.
 */
class LibraryItemClickHandler(
    private val fragment: LibraryFragment,
    private val holder: GrowingImageViewHolder,
    private val syncState: SyncState,
    private val deletionState: DeletionState,
    private val editedLocally: Boolean,
    private val libraryItem: BoardItemId,
    private val boardName: String?,
    private val destination: LibraryDestination,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs at most once per screen launch: the flag checked first is set before any suspension and
     * cleared again only when conflict resolution is opened instead.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val container = fragment
        if (container.isLaunchingNewScreen) {
            return
        }
        container.isLaunchingNewScreen = true
        // Read before any suspension, so it reflects the board at click time; null when the board
        // has no single note.
        val dest = holder.board.singleNote?.uuid
        // A side job runs while the item view is awaited; it is cancelled when the wait reports false.
        val job = scope.launch(block = SuspendTask(container, null, 2))
        if (!ViewGeometry.f(holder.itemView)) {
            job.cancel(null)
        } else {
            // withTimeoutOrNull returns null after 250 ms instead of throwing, so navigation goes
            // ahead whether or not the wait finishes.
            withTimeoutOrNull(250L, JobTask(0, job, null))
        }
        if (syncState == SyncState.CONFLICT) {
            // Remote deletion wins over local edits: DELETED_REMOTELY together with editedLocally
            // gives DELETE_SERVER_EDIT_LOCAL.
            val resolution = when {
                deletionState == DeletionState.DELETED_REMOTELY -> EditConflictResolution.DELETE_SERVER_EDIT_LOCAL
                editedLocally -> EditConflictResolution.DELETE_LOCAL_EDIT_SERVER
                else -> EditConflictResolution.EDITS
            }
            val args = ConflictArguments(libraryItem, boardName, resolution)
            // Unlike the navigation paths below, this path clears the flag before handing off.
            container.isLaunchingNewScreen = false
            hn.j0_2.I(container.conflictLauncher, args, 14)
            return
        }
        val itemId = dest
        if (itemId != null) {
            // In pick mode the single note is returned as a result instead of being shown.
            if (destination is PickNoteKey) {
                container.publishNoteResult(NotePicked(itemId))
            } else {
                FragmentUtils.push(
                    container.appNavigator,
                    ShowBoardDestination(libraryItem, itemId, InitiatedFrom.LIBRARY),
                )
            }
        } else {
            val target = if (destination is PickNoteKey) {
                // The result key of the pick request travels with the board action.
                ExistingBoardAction(libraryItem, destination.resultKey)
            } else {
                ShowBoard(libraryItem)
            }
            FragmentUtils.navigate(container.appNavigator, target, NavigationMode.Push)
        }
        // Leaves the flag set after navigating, so later taps return early until the flag is
        // cleared elsewhere.
        container.isLaunchingNewScreen = true
    }
}
