package app.board4

import android.graphics.PointF
import android.view.View
import app.core.pxToMm
import com.quaranix.postit.feature.board.BoardView

class ScrollOffsetClickListener(
    val controller: GroupPopupController,
    anchor: BoardView,
    val offsetX: Float,
    val offsetY: Float,
) : View.OnClickListener {
  val anchor: View = anchor

  override fun onClick(view: View) {
    val popup = controller
    val listener = popup.onPointPicked
    val board = anchor
    // Scroll offset is added so the point is in board content coordinates rather than screen ones.
    listener.invoke(
        PointF(
            pxToMm(board.resources, board.scrollX + offsetX),
            pxToMm(board.resources, board.scrollY + offsetY),
        )
    )
    // Hide runs after the callback, so the listener sees the popup still shown.
    popup.hide()
  }
}
