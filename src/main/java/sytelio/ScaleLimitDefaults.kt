package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/**
 * Default scale limits: zooming out stops when the whole content fits the viewport (never above
 * 1), zooming in stops at 1.
 */
object ScaleLimitDefaults {
    @JvmStatic
    fun fitScale(canvas: CanvasView, child: View): Float {
        val width = canvas.width - canvas.paddingLeft - canvas.paddingRight
        val height = canvas.height - canvas.paddingTop - canvas.paddingBottom
        return minOf(width.toFloat() / child.width, height.toFloat() / child.height)
    }

    @JvmField
    val scaleLimits: Pair<(CanvasView, View) -> Float, (CanvasView, View) -> Float> =
        Pair({ canvas, child -> minOf(fitScale(canvas, child), 1f) }, { _, _ -> 1f })
}
