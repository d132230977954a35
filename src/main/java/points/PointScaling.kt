package points

import android.graphics.PointF
import app.geo.PointF2

/** Sets this point to [point], kept as fractions of the larger of [width] and [height], brought to pixels. */
fun PointF.scalePointByMax(point: PointF2, width: Int, height: Int) {
    val scale = maxOf(width, height).toFloat()
    set(point.x * scale, point.y * scale)
}
