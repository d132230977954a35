package sytelio

import android.view.View
import appsupport.MathUtils
import com.quaranix.postit.common.ui.canvasview.CanvasView

/** Zooms the canvas around the focus point to its minimum scale when nearly fully zoomed in, else to its maximum. */
val toggleZoom: CanvasView.(View, Float, Float) -> Unit = { _, focusX, focusY ->
    programmaticScrollDepth++
    try {
        // Above 0.9 of the way from minScale to maxScale zooms out to minScale; otherwise zooms in
        // to maxScale.
        zoomAroundPoint(if (MathUtils.inverseLerp(minScale, maxScale, currentScale) > 0.9F) minScale else maxScale, focusX, focusY)
    } finally {
        // Decremented in finally so a throwing zoomAroundPoint cannot leave the depth counter raised.
        programmaticScrollDepth--
    }
}
