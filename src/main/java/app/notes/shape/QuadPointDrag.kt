/*
 * Translates all four corners in place by one offset, which moves the whole shape; the caller's
 * own point objects change.
 */
package app.notes.shape

import android.graphics.PointF
import app.shape.GeometryUtilKt

class QuadPointDrag(
    val corner1: PointF,
    val corner2: PointF,
    val corner3: PointF,
    val corner4: PointF,
) : GeometryUtilKt() {
    override fun setPositionOffset(x: Float, y: Float) {
        corner1.offset(x, y)
        corner2.offset(x, y)
        corner3.offset(x, y)
        corner4.offset(x, y)
    }
}
