package sytelio

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/** Layout params of a CanvasView child: its position in the content ([x], [y]) and as inflated. */
class CanvasLayoutParams : ViewGroup.LayoutParams {
    var x = 0f
    var y = 0f
    var baseX = 0f
    var baseY = 0f

    constructor() : super(WRAP_CONTENT, WRAP_CONTENT)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(source: ViewGroup.LayoutParams) : super(source)
}
