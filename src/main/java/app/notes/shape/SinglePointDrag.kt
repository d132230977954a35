/*
 * Moves one shared corner point in place by a drag offset.
 */
package app.notes.shape

import android.graphics.PointF
import app.shape.GeometryUtilKt

class SinglePointDrag(
    val point: PointF,
) : GeometryUtilKt() {
    override fun setPositionOffset(x: Float, y: Float) {
        point.offset(x, y)
    }
}
