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
