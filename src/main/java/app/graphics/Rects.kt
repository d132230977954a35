package app.graphics

import android.graphics.RectF

/** Scales the rectangle by [factorX] and [factorY] about the point ([originX], [originY]). */
fun RectF.scale(factorX: Float, factorY: Float, originX: Float, originY: Float) {
    set(
        originX + (left - originX) * factorX,
        originY + (top - originY) * factorY,
        originX + (right - originX) * factorX,
        originY + (bottom - originY) * factorY,
    )
}
