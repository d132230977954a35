package sytelio

import android.graphics.Matrix
import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import app.ui2.mapPoint
import app.ui2.matrixPool
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.captureview.CaptureImageView

/** Gesture listener that forwards taps on a [CaptureImageView] to its manual assist fragment. */
class CanvasGestureListener(
    private val captureImageView: CaptureImageView,
) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Checks whether the parent canvas view can scroll in either direction.
     */
    private fun isInteractionActive(): Boolean {
        // Any parent that is not a [CanvasView] counts as inactive.
        val canvasView = captureImageView.parent as? CanvasView
        return canvasView?.run { canScrollHorizontally || canScrollVertically } == true
    }

    /**
     * Handles the tap event by mapping the coordinate to the original image
     * and dispatching it to callbacks.
     */
    private fun handleManualAssistTap(e: MotionEvent) {
        val drawable = captureImageView.drawable
        val point = PointF(e.x, e.y)
        val originalPoint = PointF()
        // Borrow the shared matrix and return it afterwards.
        val matrix = matrixPool.getAndSet(null) ?: Matrix()
        matrix.reset()
        try {
            // Inverting the image matrix maps the view tap back into image coordinates.
            drawable.imageMatrix.invert(matrix)
            matrix.mapPoint(point.x, point.y, originalPoint)
        } finally {
            matrixPool.set(matrix)
        }
        val holder = drawable.holder
        // Normalizes by the longer side, so both coordinates fall in 0..1 inside the image; e.g. x
        // 600 of a 1200x800 image gives 0.5.
        val maxDimension = if (holder != null) maxOf(holder.orientedWidth, holder.orientedHeight).toFloat() else 0F
        val normalizedPoint = PointF(originalPoint.x / maxDimension, originalPoint.y / maxDimension)

        val fragment = captureImageView.manualAssistFragment ?: return
        // Taps are not forwarded while a note's corners are edited.
        if (!fragment.getEditCornersView().handlesVisible) {
            fragment.editPresenter.setOffset(
                normalizedPoint.x,
                normalizedPoint.y
            )
        }
    }

    /** Capture a real tap (single or not) if a manual assist view is available. */
    override fun onDown(e: MotionEvent): Boolean {
        val fragment = captureImageView.manualAssistFragment
        val drawable = captureImageView.drawable
        // Returning true claims the gesture so later tap callbacks arrive.
        return drawable.holder != null && fragment != null
    }

    /**
     * Handles a confirmed single tap while the parent canvas can scroll.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        // While the canvas can scroll, waits for confirmation so a double tap is not taken as a
        // tap.
        if (!isInteractionActive()) return false
        handleManualAssistTap(e)
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // Without scrolling, acts on tap up immediately and leaves confirmed taps unhandled.
        if (isInteractionActive()) return false
        handleManualAssistTap(e)
        return true
    }
}
