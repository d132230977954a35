package app.board.layout

import android.graphics.RectF

// A frame on the board: a RectF, read and written through its left/top/right/bottom edges.
open class Bounds : RectF {
    constructor() : super()

    constructor(left: Float, top: Float, right: Float, bottom: Float) : super(left, top, right, bottom)
}
