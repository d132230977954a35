package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/** A content view that takes part in its [CanvasView]'s zooming. */
interface NestedScrollTarget : CanvasChild {
    /** A zoom gesture (double tap) ended without a drag at ([x], [y]) in content coordinates. */
    fun onZoomAt(canvas: CanvasView, x: Float, y: Float) {
        canvas.toggleZoom(this as View, x, y)
    }

    /** Positions the content when it is laid out for the first time. */
    fun applyInitialPosition(canvas: CanvasView) {
        zoomToFitContent(canvas)
    }

    /** Zooms so the whole content is shown. */
    fun zoomToFitContent(canvas: CanvasView) {
        val view = this as View
        if (view.width > 0 && view.height > 0) {
            canvas.zoomToRectCoords(0f, 0f, view.width.toFloat(), view.height.toFloat(), true)
        }
    }
}
