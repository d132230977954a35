package app.board4

import android.graphics.PointF
import android.view.View
import app.core.pxToMm
import com.quaranix.postit.feature.board.BoardView

/**
 * The new-group prompt's button: closes the prompt and hands its point (where the long press on
 * empty board was, in board pixels) to the prompt's callback in board millimetres, where the new
 * group is placed.
 */
class NewGroupClickListener(
    val prompt: GroupPopupController,
    val boardView: BoardView,
    val x: Float,
    val y: Float,
) : View.OnClickListener {
    override fun onClick(view: View) {
        prompt.hide()
        prompt.onPointPicked(PointF(pxToMm(boardView.resources, x), pxToMm(boardView.resources, y)))
    }
}
