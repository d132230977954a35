package sytelio

import com.quaranix.postit.common.ui.canvasview.CanvasView

/** Kept in step with a [CanvasView]'s scroll position. */
interface ScrollListener {
    fun onCanvasScroll(canvas: CanvasView, scrollX: Int, scrollY: Int)
}
