/*
 * Manages up to four resize handles around a note group view. assignAnchors gives each handle a
 * pointer direction according to the group's layout mode, then calls updateHandleState to show or
 * hide the handles, then calls positionHandle to place each one on the matching corner or edge
 * midpoint of the group's animated bounds. awaitContent lets callers suspend until the group's
 * note views have finished loading their images.
 */
package app.board4

import androidx.core.view.children
import app.board.layout.Direction
import app.geo.BoardGridMode
import com.quaranix.postit.feature.board.BoardView

class BoardNoteLayout(
    val boardView: BoardView,
    val noteView: NoteGroupView,
    val controller: GroupNameEditText,
    pointerHandlesList: List<GroupNameItem>
) {

    /**
     * Any positive value makes assignAnchors and updateHandleState return at once, leaving handle
     * directions, visibility and positions as they were.
     */
    var suspendCount: Int = 0

    /**
     * Handles are taken by position from the list. A list shorter than four leaves the missing
     * ones null, and every later use skips nulls. Entries past the fourth are ignored.
     */
    val firstHandle = pointerHandlesList.getOrNull(0)
    val secondHandle = pointerHandlesList.getOrNull(1)
    val thirdHandle = pointerHandlesList.getOrNull(2)
    val fourthHandle = pointerHandlesList.getOrNull(3)

    /** Waits until every note view of the group has loaded its image. */
    suspend fun awaitContent() {
        // Joins one job at a time. Children that are not NoteView, or have no image job, are
        // skipped, so a group with no notes returns at once.
        for (child in noteView.children) {
            (child as? NoteView)?.imageJob?.join()
        }
    }

    /**
     * A handle may move the group only when the board is editable, the group is expanded, and the
     * view is laid out and not in the middle of a layout pass.
     */
    fun isMovable(): Boolean {
        return boardView.editable && !noteView.group.collapsed && !noteView.isInLayout && noteView.isLaidOut
    }

    /**
     * This value and hasNoRightNeighbor are passed as the last two arguments to setFrame in
     * positionHandle.
     */
    fun hasNoLeftNeighbor(): Boolean {
        val bounds = noteView.group.bounds
        // This is true when bounds is null or its horizontal sign is 0.
        return !(bounds != null && bounds.horizontalSign() != 0)
    }

    fun hasNoRightNeighbor(): Boolean {
        val bounds = noteView.group.bounds
        // This is true when bounds is null or its vertical sign is 0.
        return !(bounds != null && bounds.verticalSign() != 0)
    }

    fun positionHandle(handle: GroupNameItem) {
        // Left-side directions use the left edge, right-side directions use the right edge, and
        // BOTTOM uses the horizontal centre. With left 100 and right 300, a BOTTOM handle gets x
        // 200.
        val handleX = when (handle.pointerType) {
            Direction.TOP_LEFT,
            Direction.BOTTOM_LEFT,
            Direction.LEFT -> noteView.stateAnimatorHelper.left()
            Direction.TOP_RIGHT,
            Direction.BOTTOM_RIGHT,
            Direction.RIGHT -> noteView.stateAnimatorHelper.right()
            Direction.BOTTOM -> {
                (noteView.stateAnimatorHelper.left() + noteView.stateAnimatorHelper.right()) / 2f
            }
        }

        // LEFT and RIGHT sit at the vertical centre, every bottom direction sits on the bottom
        // edge, and the two top corners sit on the top edge.
        val handleY = when (handle.pointerType) {
            Direction.TOP_LEFT,
            Direction.TOP_RIGHT -> noteView.stateAnimatorHelper.top()
            Direction.BOTTOM_LEFT,
            Direction.BOTTOM_RIGHT,
            Direction.BOTTOM -> noteView.stateAnimatorHelper.bottom()
            Direction.LEFT,
            Direction.RIGHT -> {
                (noteView.stateAnimatorHelper.top() + noteView.stateAnimatorHelper.bottom()) / 2f
            }
        }

        // The frame is a square whose side is measuredWidth, centred on the anchor point. Width 40
        // at (200, 500) gives 180, 480, 220, 520.
        val handleLeft = handleX - handle.measuredWidth / 2f
        val handleTop = handleY - handle.measuredWidth / 2f
        val handleRight = handleLeft + handle.measuredWidth
        val handleBottom = handleTop + handle.measuredWidth

        handle.touchHelper.setFrame(
            handleLeft, handleTop, handleRight, handleBottom, isMovable(),
            hasNoLeftNeighbor(),
            hasNoRightNeighbor()
        )
    }

    fun assignAnchors() {
        if (suspendCount > 0) return
        // In SNAP_TO_GRID, the third and fourth handles both become BOTTOM, so they share one
        // position. GRID reassigns only the first two handles; the other two keep their previous
        // direction and are still positioned below, while updateHandleState hides them.
        when (noteView.group.layoutType) {
            BoardGridMode.FREE_FORM -> {
                firstHandle?.pointerType = Direction.TOP_LEFT
                secondHandle?.pointerType = Direction.TOP_RIGHT
                thirdHandle?.pointerType = Direction.BOTTOM_RIGHT
                fourthHandle?.pointerType = Direction.BOTTOM_LEFT
            }
            BoardGridMode.SNAP_TO_GRID -> {
                firstHandle?.pointerType = Direction.LEFT
                secondHandle?.pointerType = Direction.RIGHT
                thirdHandle?.pointerType = Direction.BOTTOM
                fourthHandle?.pointerType = Direction.BOTTOM
            }
            BoardGridMode.GRID -> {
                firstHandle?.pointerType = Direction.LEFT
                secondHandle?.pointerType = Direction.RIGHT
            }
        }

        updateHandleState()
        if (firstHandle != null) {
            positionHandle(firstHandle)
        }
        if (secondHandle != null) {
            positionHandle(secondHandle)
        }
        if (thirdHandle != null) {
            positionHandle(thirdHandle)
        }
        if (fourthHandle != null) {
            positionHandle(fourthHandle)
        }
    }

    fun updateHandleState() {
        val group = noteView.group
        if (suspendCount > 0) return
        // Handles appear only for a selected group whose layout engine allows resizing; every
        // other case falls through to hiding all four.
        if (noteView.isSelected && group.layoutEngine.isResizable()) {
            // Only dragging a note or a group hides the handles; idle and any other interaction
            // show them.
            val shouldShowHandles: Boolean = when (boardView.touchHandler.interaction) {
                IdleInteraction -> true
                is DraggingNote,
                is DraggingGroup -> false
                else -> true
            }
            if (shouldShowHandles) {
                when (group.layoutType) {
                    BoardGridMode.FREE_FORM, BoardGridMode.SNAP_TO_GRID -> {
                        firstHandle?.showHandle()
                        secondHandle?.showHandle()
                        thirdHandle?.showHandle()
                        fourthHandle?.showHandle()
                    }
                    // GRID uses only the first two handles, which assignAnchors set to LEFT and
                    // RIGHT.
                    BoardGridMode.GRID -> {
                        firstHandle?.showHandle()
                        secondHandle?.showHandle()
                        thirdHandle?.let { GroupNameItem.hideHandle(it) }
                        fourthHandle?.let { GroupNameItem.hideHandle(it) }
                    }
                }
                // Skips the hide-all block below.
                return
            }
        }
        firstHandle?.let { GroupNameItem.hideHandle(it) }
        secondHandle?.let { GroupNameItem.hideHandle(it) }
        thirdHandle?.let { GroupNameItem.hideHandle(it) }
        fourthHandle?.let { GroupNameItem.hideHandle(it) }
    }
}
