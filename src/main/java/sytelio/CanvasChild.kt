package sytelio

import com.quaranix.postit.common.ui.canvasview.CanvasView

/** A child of a [CanvasView] that is told the canvas' scale and the viewport it shows. */
interface CanvasChild {
    /** The canvas' current scale changed to [scale]. */
    fun applyScale(canvas: CanvasView, scale: Float) {}

    /**
     * The viewport in content coordinates: as shown ([left]..[bottom]) and for the clamped scroll
     * position and zoom level ([windowLeft]..[windowBottom]).
     */
    fun layoutWithBounds(
        canvas: CanvasView,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        windowLeft: Int,
        windowTop: Int,
        windowRight: Int,
        windowBottom: Int,
    ) {}
}
