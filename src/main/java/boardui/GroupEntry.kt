package boardui

import android.view.View
import app.board.layout.Direction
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

    /** The corner drag handles, by the corner they resize (none on a read-only board). */
    val topLeftHandle: GroupNameItem?
        get() = nameItems.firstOrNull { it.pointerType == Direction.TOP_LEFT }

    val topRightHandle: GroupNameItem?
        get() = nameItems.firstOrNull { it.pointerType == Direction.TOP_RIGHT }

    val bottomRightHandle: GroupNameItem?
        get() = nameItems.firstOrNull { it.pointerType == Direction.BOTTOM_RIGHT }

    val bottomLeftHandle: GroupNameItem?
        get() = nameItems.firstOrNull { it.pointerType == Direction.BOTTOM_LEFT }
}
