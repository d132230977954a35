package sytelio

import com.quaranix.postit.R

/** The attributes CanvasView reads from XML, by index (see res/values/board_canvas_attrs.xml). */
object StyleableAttrs {
    @JvmField
    val canvasView: IntArray = R.styleable.CanvasView

    @JvmField
    val canvasViewLayout: IntArray = R.styleable.CanvasView_Layout
}
