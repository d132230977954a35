/*
 * Moves and turns quadrilaterals one corner at a time, building a new Quadrilateral from the four
 * corners in top-left, top-right, bottom-right, bottom-left order.
 */
package shared

import app.geo.PointF2
import app.geo.Quadrilateral
import kotlin.math.cos
import kotlin.math.sin

/** The quadrilateral moved by [dx], [dy]. */
fun Quadrilateral.translate(dx: Float, dy: Float): Quadrilateral =
    Quadrilateral(
        PointF2(topLeft.x + dx, topLeft.y + dy),
        PointF2(topRight.x + dx, topRight.y + dy),
        PointF2(bottomRight.x + dx, bottomRight.y + dy),
        PointF2(bottomLeft.x + dx, bottomLeft.y + dy),
    )

/** The quadrilateral rotated by [radians] around ([pivotX], [pivotY]). */
fun Quadrilateral.rotate(radians: Float, pivotX: Float, pivotY: Float): Quadrilateral {
    // Sine and cosine are computed once and used for all four corners. Each corner is shifted so
    // the pivot is the origin, rotated, then shifted back. Example: π/2 about (0,0) takes (1,0) to
    // about (0,1).
    val cos = cos(radians)
    val sin = sin(radians)
    fun PointF2.rotated(): PointF2 {
        val x = this.x - pivotX
        val y = this.y - pivotY
        return PointF2(pivotX + x * cos - y * sin, pivotY + x * sin + y * cos)
    }
    return Quadrilateral(topLeft.rotated(), topRight.rotated(), bottomRight.rotated(), bottomLeft.rotated())
}
