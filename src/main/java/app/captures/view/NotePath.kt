/*
 * Turns a note's normalized quadrilateral into a pixel Path and center point for drawing and hit
 * testing. updatePath must run after every size change. It scales corners by the larger view side,
 * e.g. 0.25 in a 1080x1920 view becomes 480. The center is then taken from the quadrilateral's
 * intersection point.
 */
package app.captures.view

import android.graphics.Path
import android.graphics.PointF
import app.geo.Quadrilateral
import app.graphics.lineTo
import app.imaging.DetectedNote
import app.shape.intersectionPoint
import app.util.QuadrilateralAngles
import kotlin.math.max

class NotePath private constructor(val corners: Quadrilateral, val note: DetectedNote?) {

    constructor(corners: Quadrilateral) : this(corners, null)

    constructor(note: DetectedNote) : this(note.corners, note)

    // Play time of the overlay animator, in milliseconds, at which this note starts to appear.
    var startTime: Long = 0

    val angle: Float = QuadrilateralAngles.angleOf(corners)

    val center = PointF()

    val path = Path()

    var scale: Int = 1

    fun updatePath(width: Int, height: Int) {
        scale = max(width, height)
        path.reset()
        val (p0, p1, p2, p3) = corners
        path.moveTo(p0.x * scale, p0.y * scale)
        path.lineTo(p1, scale, scale)
        path.lineTo(p2, scale, scale)
        path.lineTo(p3, scale, scale)
        path.close()
        corners.intersectionPoint(center)
        center.x *= scale
        center.y *= scale
    }
}
