package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/** Scale limit that returns the same [scale] for any canvas and view. */
class CanvasScaleFunction(
    private val scale: Float,
) : (CanvasView, View) -> Float {
    /**
     * Ignores both views, so the limit is fixed regardless of canvas size.
     */
    override fun invoke(canvasView: CanvasView, view: View): Float = scale
}
