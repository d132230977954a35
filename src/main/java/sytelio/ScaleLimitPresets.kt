package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/** Scale limits that start at the fitting scale and allow zooming in four times past it. */
object ScaleLimitPresets {
    @JvmField
    val scaleLimits: Pair<(CanvasView, View) -> Float, (CanvasView, View) -> Float> =
        Pair(
            { canvas, child -> ScaleLimitDefaults.fitScale(canvas, child) },
            { canvas, child -> maxOf(ScaleLimitDefaults.fitScale(canvas, child) * 4f, 1f) },
        )
}
