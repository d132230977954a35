package selection

import app.content.ParcelableUuid2
import com.quaranix.postit.feature.board.BoardView

/**
 * Run before the next draw after a group was selected: scrolls the canvas so the group's view
 * (laid out by then) is visible. A group that has no view any more is skipped.
 */
class GroupRevealAction(
    private val owner: BoardView,
    private val boardView: BoardView,
    private val groupUuid: ParcelableUuid2,
) : Runnable {
    override fun run() {
        val groupView = boardView.groupViews[groupUuid]?.noteView ?: return
        boardView.scrollIntoViewport(
            groupView.left.toFloat(), groupView.top.toFloat(),
            groupView.right.toFloat(), groupView.bottom.toFloat(),
        )
    }
}
