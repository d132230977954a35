/*
 * Shifts both endpoints of an edge in place by one offset, and carries the pointer icon picked for
 * that edge.
 */
package app.notes.shape

import android.graphics.PointF
import android.view.PointerIcon
import app.shape.GeometryUtilKt

class PairPointDrag(
    val start: PointF,
    val end: PointF,
    val icon: PointerIcon,
) : GeometryUtilKt() {
    override fun setPositionOffset(x: Float, y: Float) {
        start.offset(x, y)
        end.offset(x, y)
    }
}
