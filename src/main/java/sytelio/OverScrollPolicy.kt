package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/** What a CanvasView does past its scroll bounds; gives the minimum scroll for a zoom level. */
enum class OverScrollPolicy {
    /**
     * Rubber-bands past the bounds and springs back. Content smaller than the padded viewport is
     * kept centred (a negative minimum scroll); larger content starts at scroll 0.
     */
    BOUNCE;

    fun horizontalLimit(canvas: CanvasView, view: View?, zoom: Float): Float {
        val available = canvas.width - canvas.paddingLeft - canvas.paddingRight
        val content = (view?.width ?: 0) * zoom
        return if (content < available) (content - available) / 2f else 0f
    }

    fun verticalLimit(canvas: CanvasView, view: View?, zoom: Float): Float {
        val available = canvas.height - canvas.paddingTop - canvas.paddingBottom
        val content = (view?.height ?: 0) * zoom
        return if (content < available) (content - available) / 2f else 0f
    }
}
