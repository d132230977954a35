package shapes

import android.graphics.RectF

/** Scales this rectangle by [scaleX] and [scaleY] about the origin, then moves it by [dx] and [dy]. */
fun RectF.adjustRect(scaleX: Float, scaleY: Float, dx: Float, dy: Float) {
    set(left * scaleX + dx, top * scaleY + dy, right * scaleX + dx, bottom * scaleY + dy)
}
