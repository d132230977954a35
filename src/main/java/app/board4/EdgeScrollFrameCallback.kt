package app.board4

import android.view.Choreographer
import app.board4.BoardTouchHandler.Companion.edgeScrollSpeed
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.feature.board.BoardView

/**
 * BoardTouchHandler's frame callback while a note or group is dragged: a pointer within the edge
 * band of the canvas scrolls it (faster nearer the edge), the pointer keeps its place on screen, so
 * on the board it moves by the scrolled distance and the drag follows. Reposts itself until the
 * drag ends (dragState back to IDLE).
 */
class EdgeScrollFrameCallback(
    val touchHandler: BoardTouchHandler,
    val boardView: BoardView,
) : Choreographer.FrameCallback {

    /** Time of the previous frame of this drag, Long.MIN_VALUE before its first frame. */
    var lastFrameTimeNanos = Long.MIN_VALUE

    override fun doFrame(frameTimeNanos: Long) {
        if (touchHandler.dragState == DragState.IDLE) {
            lastFrameTimeNanos = Long.MIN_VALUE
            return
        }
        val canvas = boardView.parent as? CanvasView
        if (canvas != null && lastFrameTimeNanos != Long.MIN_VALUE) {
            val seconds = (frameTimeNanos - lastFrameTimeNanos) / 1.0E9F
            val pointer = touchHandler.primaryPointer
            val dx = touchHandler.edgeScrollSpeed(CanvasView.toViewX(canvas, pointer.x), canvas.width) * seconds
            val dy = touchHandler.edgeScrollSpeed(CanvasView.toViewY(canvas, pointer.y), canvas.height) * seconds
            val scrollX = canvas.scrollX
            val scrollY = canvas.scrollY
            canvas.scrollBy(dx.toInt(), dy.toInt())
            val movedX = canvas.scrollX - scrollX
            val movedY = canvas.scrollY - scrollY
            if (movedX != 0 || movedY != 0) {
                pointer.previousPoint.set(pointer.x, pointer.y)
                pointer.offset(movedX / canvas.currentScale, movedY / canvas.currentScale)
                touchHandler.updateDrag()
            }
        }
        lastFrameTimeNanos = frameTimeNanos
        Choreographer.getInstance().postFrameCallback(this)
    }
}
