/*
 * Applies the boolean isEdit to one of four targets chosen by num. It can set a flag store, queue
 * a note flag update, notify an IconSwitch listener while the switch is locked, or switch a board
 * container between its inbox and board child fragments. run is a suspend function, so it must be
 * called from a coroutine.
 */
package app.library

import app.board2.NoteFlagUpdateAction
import android.view.View
import com.quaranix.postit.common.ui.iconswitch.IconSwitch
import com.quaranix.postit.feature.board.BoardContainerFragment
import data.DataRepository
import notedetails.NoteDetailsViewModel
import store.FlagStore

/**
 * Runs the suspending action picked by [num] on [field] with the flag [isEdit].
 */
@Suppress("UNCHECKED_CAST")
class VisibilityCoroutine(val num: Int, val field: Any?, val isEdit: Boolean) {

    suspend fun run() {
        when (num) {
            // The store receives the opposite of isEdit.
            0 -> ((field as LibraryPresenter).store as FlagStore).setFlag(!isEdit)
            1 -> (field as NoteDetailsViewModel).let {
                (it.repository as DataRepository).getOperationsQueue2()
                    .execute(NoteFlagUpdateAction(it.note, isEdit))
            }
            2 -> (field as IconSwitch).apply {
                // locked is set before the listener runs, and the finally block clears it even if
                // the listener throws. A null listener only toggles the lock.
                locked = true
                try {
                    changeListener?.invoke(isEdit)
                } finally {
                    locked = false
                }
            }
            else -> (field as BoardContainerFragment).let { fragment ->
                if (fragment.binding2.modeSwitch.visibility == View.VISIBLE) {
                    // This runs only while the mode switch is visible. Otherwise no child fragment
                    // changes.
                    if (isEdit) {
                        fragment.showChildFragment(fragment.inboxSlot)
                    } else {
                        fragment.showChildFragment(fragment.boardSlot)
                    }
                }
            }
        }
    }
}
