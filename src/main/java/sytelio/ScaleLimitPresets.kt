package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/**
 * Scale limits (canvasScaleLimits 1): the content always covers the padded viewport, zooming in
 * stops at scale 1 (TeamFunction kinds 18 and 17).
 */
object ScaleLimitPresets {
    @JvmField
    val scaleLimits: Pair<(CanvasView, View) -> Float, (CanvasView, View) -> Float> =
        Pair({ view, child -> ScaleLimitDefaults.fillScale(view, child) }, { _, _ -> 1.0f })
}
