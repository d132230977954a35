package boardui

import android.view.View
import app.board4.GroupNameEditText
import app.board4.GroupNameItem
import app.board4.NoteGroupView
import com.quaranix.postit.feature.board.BoardView

/**
 * The views a BoardView keeps for one group: the group's frame view and its title, both children
 * of [container], and the title's menu items.
 */
class GroupEntry(
    val container: BoardView,
    val groupView: NoteGroupView,
    val nameView: GroupNameEditText,
    val nameItems: List<GroupNameItem>,
) {
    /** Where a title note goes when it is attached: the group's title. */
    val anchor: View
        get() = nameView

    /**
     * The drag handles by list position, as the board creates them (top-left, top-right,
     * bottom-right, bottom-left); none on a read-only board.
     */
    val topLeftHandle: GroupNameItem?
        get() = nameItems.getOrNull(0)

    val topRightHandle: GroupNameItem?
        get() = nameItems.getOrNull(1)

    val bottomRightHandle: GroupNameItem?
        get() = nameItems.getOrNull(2)

    val bottomLeftHandle: GroupNameItem?
        get() = nameItems.getOrNull(3)
}
