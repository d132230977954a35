/*
 * Keeps a group's popup in step with its NoteGroupView: attaching the view asks the presenter to
 * show the popup, each group update re-runs the popup layout, and dismissal tears everything down.
 */
package app.board4

import android.view.View
import android.widget.PopupWindow
import app.board.layout.GroupListener
import app.board.layout.NoteGroup
import app.noteeditor.BoardPresenter
import com.quaranix.postit.feature.board.BoardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class GroupPopupController2(
    val controller: BoardPresenter,
    val popup: PopupWindow,
    val groupName: GroupNameEditText,
    val group: NoteGroupView,
    val anchorView: View,
    val contentView: View,
    val overlayView: View,
    private val tracker: CoroutineScope
) : View.OnAttachStateChangeListener, GroupListener, PopupWindow.OnDismissListener {

    override fun onViewAttachedToWindow(v: View) {
        controller.showGroupPopup(popup, groupName, group, false)
    }

    override fun onViewDetachedFromWindow(v: View) {

    }

    override fun onGroupUpdated(group: NoteGroup) {
        // Lays out against this controller's NoteGroupView, not the NoteGroup passed in.
        BoardPresenter.layoutGroupPopup(anchorView, this.group, contentView, overlayView)
    }

    /**
     * Cancels the coroutine scope, collapses the group on the board, unregisters from both the
     * view and the group so no further callbacks arrive, and clears the presenter's reference to
     * this popup.
     */
    override fun onDismiss() {
        tracker.cancel()

        val fragment = controller.boardView
        fragment.board.collapseGroup(this.group.groupUuid())

        this.group.removeOnAttachStateChangeListener(this)
        this.group.group.listeners.remove(this)
        controller.groupPopup = null
    }
}
