package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

/** Shows the whole content, centered, at the smallest scale. */
val defaultInitialPosition: (CanvasView, View) -> Unit = { canvas, child ->
    canvas.applyZoom(canvas.minScale)
    canvas.centerOn(child.width / 2f, child.height / 2f, true)
}

/** Centers the content at scale 1. */
val secondInitialPosition: (CanvasView, View) -> Unit = { canvas, child ->
    canvas.applyZoom(1f)
    canvas.centerOn(child.width / 2f, child.height / 2f, true)
}

/** Shows the content's top-left corner at the smallest scale. */
val thirdInitialPosition: (CanvasView, View) -> Unit = { canvas, _ ->
    canvas.applyZoom(canvas.minScale)
    canvas.scrollTo(canvas.minScrollX, canvas.minScrollY)
}

/** Shows the top of the content, centered horizontally, at the smallest scale. */
val fourthInitialPosition: (CanvasView, View) -> Unit = { canvas, child ->
    canvas.applyZoom(canvas.minScale)
    canvas.centerOn(child.width / 2f, 0f, true)
    canvas.scrollTo(canvas.scrollX, canvas.minScrollY)
}
