package app.graphics

import android.graphics.Path
import app.geo.PointF2

/** A line to [point] scaled by [scaleX] and [scaleY] (normalised corners to view pixels). */
fun Path.lineTo(point: PointF2, scaleX: Int, scaleY: Int) {
    lineTo(point.x * scaleX, point.y * scaleY)
}
