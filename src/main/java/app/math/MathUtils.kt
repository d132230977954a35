package app.math

import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt

object MathUtils {
    /** The value rounded up to a whole number. */
    fun roundUp(value: Float): Int = ceil(value).toInt()

    /** Whether a and b differ by less than epsilon. */
    fun nearlyEqual(a: Float, b: Float, epsilon: Float): Boolean = abs(a - b) < epsilon

    /** The value fraction of the way from start to end. */
    fun lerp(start: Float, end: Float, fraction: Float): Float = appsupport.MathUtils.lerp(start, end, fraction)

    /** The value rounded to the nearest whole number. */
    fun round(value: Float): Int = value.roundToInt()

    /** Whether the two rects share some area. */
    fun overlaps(a: Rect, b: Rect): Boolean = Rect.intersects(a, b)

    /** How far value lies from start toward end, as a fraction (the inverse of lerp). */
    fun zoomProgress(start: Float, end: Float, value: Float): Float = (value - start) / (end - start)
}
