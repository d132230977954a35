package geometry

import android.graphics.RectF
import app.geo.Quadrilateral

/** The smallest rectangle that holds the four corners. */
fun Quadrilateral.boundingRect(): RectF = RectF(
    minOf(corner1.x, corner2.x, corner3.x, corner4.x),
    minOf(corner1.y, corner2.y, corner3.y, corner4.y),
    maxOf(corner1.x, corner2.x, corner3.x, corner4.x),
    maxOf(corner1.y, corner2.y, corner3.y, corner4.y),
)
