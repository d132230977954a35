package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/**
 * Scale limits (canvasScaleLimits 0): zooming out stops where the whole content fits the padded
 * viewport, zooming in at scale 1. The functions repeat app.trello.export.TeamFunction kinds 19
 * and 17 (out of the build for now).
 */
object ScaleLimitDefaults {
    /** The scale at which the whole content fits the padded viewport. */
    @JvmStatic
    fun fitScale(view: CanvasView, child: View): Float = Math.min(
        (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
        (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
    )

    /** The scale at which the content covers the whole padded viewport. */
    @JvmStatic
    fun fillScale(view: CanvasView, child: View): Float = Math.max(
        (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
        (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
    )

    @JvmField
    val scaleLimits: Pair<(CanvasView, View) -> Float, (CanvasView, View) -> Float> =
        Pair({ view, child -> fitScale(view, child) }, { _, _ -> 1.0f })
}
