/*
 * Click listener that turns a tap offset on the board into a canvas point in mm by adding the
 * board's current scroll. It passes that point to the popup's onPointPicked, then hides the popup.
 */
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
    val listener = controller.onPointPicked
    // Example: with scrollX 200 and offsetX 50, the 250 px result is converted to mm with the
    // board's resources.
    listener.invoke(
        PointF(
            pxToMm(anchor.resources, anchor.scrollX + offsetX),
            pxToMm(anchor.resources, anchor.scrollY + offsetY),
        )
    )
    controller.hide()
  }
}
