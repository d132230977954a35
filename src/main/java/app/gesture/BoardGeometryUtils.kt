package app.gesture

import android.graphics.PointF
import kotlin.math.atan2
import kotlin.math.hypot

/** Pointer geometry of the board's touch handling, in screen pixels. */
object BoardGeometryUtils {
    /** How far a pointer moved along x from [previous] to [current]. */
    fun pointerDeltaX(previous: PointF, current: PointF): Float = current.x - previous.x

    /** How far a pointer moved along y from [previous] to [current]. */
    fun pointerDeltaY(previous: PointF, current: PointF): Float = current.y - previous.y

    /** Angle in radians of the line from [from] to [to]. */
    fun angleBetween(from: PointF, to: PointF): Float = atan2(to.y - from.y, to.x - from.x)

    /** Distance between two points. */
    fun distanceBetween(a: PointF, b: PointF): Float = hypot(b.x - a.x, b.y - a.y)
}
