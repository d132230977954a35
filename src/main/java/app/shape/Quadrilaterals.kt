package app.shape

import app.geo.Quadrilateral
import kotlin.math.hypot

/** The mean length of the four sides of [corners], each side joining a corner to the next one. */
fun averageSideLength(corners: Quadrilateral): Float {
    var total = 0f
    for (i in 0 until 4) {
        val from = corners[i]
        val to = corners[(i + 1) % 4]
        total += hypot(to.x - from.x, to.y - from.y)
    }
    return total / 4f
}

/** The x of the centre of the four corners. */
fun Quadrilateral.centerX(): Float = (corner1.x + corner2.x + corner3.x + corner4.x) / 4f

/** The y of the centre of the four corners. */
fun Quadrilateral.centerY(): Float = (corner1.y + corner2.y + corner3.y + corner4.y) / 4f

/** Whether the point lies inside the four corners (a crossing test over the four sides). */
fun Quadrilateral.containsPoint(x: Float, y: Float): Boolean {
    var inside = false
    for (i in 0 until 4) {
        val a = this[i]
        val b = this[(i + 1) % 4]
        if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
            inside = !inside
        }
    }
    return inside
}

/** The angle of the top edge (top left to top right), in radians. */
val Quadrilateral.slopeAngle: Float
    get() = kotlin.math.atan2(topRight.y - topLeft.y, topRight.x - topLeft.x)

/** Sets [out] to where the two diagonals cross (the centre of a skewed note). */
fun Quadrilateral.intersectionPoint(out: android.graphics.PointF) {
    val (p0, p1, p2, p3) = this
    val d1x = p2.x - p0.x
    val d1y = p2.y - p0.y
    val d2x = p3.x - p1.x
    val d2y = p3.y - p1.y
    val denominator = d1x * d2y - d1y * d2x
    // Parallel diagonals (a degenerate quad) fall back to the mean of the corners.
    if (denominator == 0f) {
        out.set(centerX(), centerY())
        return
    }
    val t = ((p1.x - p0.x) * d2y - (p1.y - p0.y) * d2x) / denominator
    out.set(p0.x + t * d1x, p0.y + t * d1y)
}
