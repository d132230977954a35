package app.shape

import app.geo.PointF2
import app.geo.Quadrilateral

/** This point with x scaled by [scaleX] and y by [scaleY] (a corner kept as fractions, brought to a size). */
fun PointF2.scalePoint(scaleX: Float, scaleY: Float): PointF2 = PointF2(x * scaleX, y * scaleY)

/** This quadrilateral moved by [dx] and [dy]. */
fun Quadrilateral.translateQuad(dx: Int, dy: Int): Quadrilateral = Quadrilateral(
    PointF2(corner1.x + dx, corner1.y + dy),
    PointF2(corner2.x + dx, corner2.y + dy),
    PointF2(corner3.x + dx, corner3.y + dy),
    PointF2(corner4.x + dx, corner4.y + dy),
)
