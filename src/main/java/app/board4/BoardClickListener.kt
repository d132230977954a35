/*
 * Handles taps on a note group's controls, with the constructor's caseId choosing one of six
 * actions on the group that groupView shows. Case 0 deletes the group: an empty group is removed
 * at once, and any other group gets a confirmation dialog. Case 1 selects the group, and cases 2
 * to 4 switch its layout mode through BoardPresenter. Any other id detaches the group's title note
 * and then selects the group.
 */
package app.board4

import android.view.View
import android.widget.PopupWindow
import app.geo.BoardGridMode
import app.util2.showFragment
import app.noteeditor.BoardPresenter
import app.ui2.ImageTextConfig
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardView

class BoardClickListener(
    private val holder: BoardPresenter,
    private val groupView: NoteGroupView,
    private val caseId: Int
) : View.OnClickListener {

    override fun onClick(view: View): Unit {
        when (caseId) {
            0 -> {
                val view = holder.boardView as BoardView

                // The open popup is dismissed and its reference cleared before anything else, so a
                // later tap finds no stale window.
                val presenter = view.popupHolder
                (presenter.popupWindow as PopupWindow?)?.dismiss()
                presenter.popupWindow = null

                val fragment = view.fragment
                val group = groupView.group

                // A group with no listed notes but a focused note still counts as non-empty, so it
                // gets the dialog.
                val hasItems = group.noteList.items.isNotEmpty() || group.focusedNote != null
                if (!hasItems) {
                    // Empty groups are removed without confirmation, and the early return skips
                    // the dialog.
                    fragment.boardView?.board?.removeGroup(group.state.uuid)

                    return
                }

                val config = ImageTextConfig()

                val title = group.state.name

                val message = if (title.isNullOrEmpty()) {
                    fragment.getString(R.string.board_confirmDeleteAnonymousGroup_text)
                } else {
                    fragment.getString(R.string.board_confirmDeleteNamedGroup_text, group.state.name)
                }

                config.endText = message
                config.setTopTextRes(R.string.board_deleteGroup_action)
                // The group's uuid rides along in the dialog config so that the dialog's result
                // can name the group to delete.
                config.extraParcelable = group.state.uuid

                fragment.deleteGroupDialog.showFragment(config, 0)
            }
            1 -> {
                (holder.boardView as BoardView).setSelectedGroup(groupView.groupUuid())
            }
            2 -> BoardPresenter.applyLayoutMode(holder, groupView, BoardGridMode.FREE_FORM)
            3 -> BoardPresenter.applyLayoutMode(holder, groupView, BoardGridMode.GRID)
            4 -> BoardPresenter.applyLayoutMode(holder, groupView, BoardGridMode.SNAP_TO_GRID)
            else -> {
                val view = holder.boardView as BoardView

                val board = view.board

                board.collapseGroup(groupView.groupUuid())

                val group = groupView.group

                // Throws while the board has a selected note; collapseGroup above has already run
                // by then.
                if (board.selectedNote != null) {
                    throw IllegalStateException("Cannot set group title note while dragging")
                }

                val controller = group.state.titleNote
                // The listener receives the current title note and null before attachTitleNote
                // clears the note from the group.
                board.listener?.onNoteGroupChanged(board, group, null, controller)

                board.attachTitleNote(group, null)

                group.commitState(true)

                view.setSelectedGroup(groupView.groupUuid())
            }
        }
    }
}
