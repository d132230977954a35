package app.noteeditor

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.board4.BoardClickListener
import app.board4.BoardNoteLayout
import app.board4.GroupNameEditText
import app.board4.GroupPopupController2
import app.board4.NoteGroupView
import app.geo.BoardGridMode
import app.sync.ImageProcessor
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardView
import kotlinx.coroutines.MainScope

/**
 * Holds the board's group popup (the menu of a selected group: delete, select, layout type,
 * clear title note). A layout type picked in it is previewed on the group and kept when the popup
 * closes (GroupPopupController2.onDismiss collapses the group).
 */
class BoardPresenter(
    val context: Context,
    @JvmField val boardView: BoardView,
    private val imageRepository: ImageProcessor,
) {
    /** The open popup, or null when none is shown. */
    @JvmField var popupWindow: PopupWindow? = null

    /** The glue of the open popup; cleared on dismiss. */
    @JvmField var groupPopup: GroupPopupController2? = null

    /**
     * Opens the popup of the group of [entry] (a tap on the group): its entries run
     * BoardClickListener's kinds (0 delete, 2-4 layout type, 5 clear the title note, shown only
     * while the group has one; the overlay over the group, 1, selects it).
     */
    fun openGroupPopup(entry: BoardNoteLayout) {
        popupWindow?.dismiss()
        val group = entry.noteView
        val root = LayoutInflater.from(context).inflate(R.layout.board_group_popup, null)
        val ids = intArrayOf(R.id.group_delete, R.id.group_popup_overlay, R.id.group_layout_free_form,
            R.id.group_layout_grid, R.id.group_layout_snap_to_grid, R.id.group_clear_title_note)
        ids.forEachIndexed { kind, id -> root.findViewById<View>(id).setOnClickListener(BoardClickListener(this, group, kind)) }
        if (group.group.state.titleNote == null) root.findViewById<View>(R.id.group_clear_title_note).visibility = View.GONE
        val popup = PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val glue = GroupPopupController2(this, popup, entry.controller, group, entry.controller,
            root.findViewById(R.id.group_popup_content), root.findViewById(R.id.group_popup_overlay), MainScope())
        popup.setOnDismissListener(glue)
        group.addOnAttachStateChangeListener(glue)
        group.group.listeners.add(glue)
        popupWindow = popup
        groupPopup = glue
        boardView.setSelectedGroup(group.groupUuid())
        showGroupPopup(popup, entry.controller, group, true)
    }

    /**
     * Shows [popup] under the group's name, once the group is attached; [animate] false shows it
     * without the window animation (a re-show after the group view was attached again).
     */
    fun showGroupPopup(popup: PopupWindow, groupName: GroupNameEditText, group: NoteGroupView, animate: Boolean) {
        if (!group.isAttachedToWindow) return
        popup.animationStyle = if (animate) -1 else 0
        popup.showAsDropDown(groupName, 0, 0, Gravity.START)
    }

    companion object {
        /** Previews [mode] on the group; the popup stays open so the type can be changed again. */
        @JvmStatic
        fun applyLayoutMode(holder: BoardPresenter, groupView: NoteGroupView, mode: BoardGridMode) {
            groupView.group.changeLayoutType(mode)
            holder.boardView.requestLayout()
        }

        /**
         * Places the popup's content at the anchor's left edge, just below it, and stretches the
         * overlay over the group view, both in the coordinates of the content's parent.
         */
        @JvmStatic
        fun layoutGroupPopup(anchorView: View, group: NoteGroupView, contentView: View, overlayView: View) {
            val parent = contentView.parent as? View ?: return
            val origin = IntArray(2).also { parent.getLocationInWindow(it) }
            val anchor = IntArray(2).also { anchorView.getLocationInWindow(it) }
            contentView.x = (anchor[0] - origin[0]).toFloat()
            contentView.y = (anchor[1] - origin[1] + anchorView.height).toFloat()
            val groupAt = IntArray(2).also { group.getLocationInWindow(it) }
            overlayView.x = (groupAt[0] - origin[0]).toFloat()
            overlayView.y = (groupAt[1] - origin[1]).toFloat()
            overlayView.layoutParams = overlayView.layoutParams.apply {
                width = group.width
                height = group.height
            }
        }
    }
}
