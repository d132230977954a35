package sytelio

import android.view.View
import com.quaranix.postit.common.ui.canvasview.CanvasView

// The four initial positions a CanvasView takes from XML (canvasInitialPosition 0..3). They repeat
// app.trello.export.TeamFunction kinds 13..16 (TouchUtils' SPRING_* values), which stay out of the
// build for now: point CanvasView at those when they come in.

/** Fits the whole content into the padded viewport and centers it. */
val defaultInitialPosition: (CanvasView, View) -> Unit = { view, child ->
    view.applyZoom(
        Math.min(
            (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
            (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
        )
    )
    view.centerOn(child.width / 2.0f, child.height / 2.0f, view.clipToPadding)
}

/** Fills the padded viewport with the content and centers it. */
val secondInitialPosition: (CanvasView, View) -> Unit = { view, child ->
    view.applyZoom(
        Math.max(
            (view.width - view.paddingLeft - view.paddingRight).toFloat() / child.width,
            (view.height - view.paddingTop - view.paddingBottom).toFloat() / child.height
        )
    )
    view.centerOn(child.width / 2.0f, child.height / 2.0f, view.clipToPadding)
}

/** Zooms in to the maximum scale on the content's center. */
val thirdInitialPosition: (CanvasView, View) -> Unit = { view, child ->
    view.applyZoom(view.maxScale)
    view.centerOn(child.width / 2.0f, child.height / 2.0f, view.clipToPadding)
}

/** Zooms out to the minimum scale. */
val fourthInitialPosition: (CanvasView, View) -> Unit = { view, _ ->
    view.applyZoom(view.minScale)
}
