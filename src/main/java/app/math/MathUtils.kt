package app.math

import kotlin.math.abs
import kotlin.math.ceil

object MathUtils {
    /** The value rounded up to a whole number. */
    fun roundUp(value: Float): Int = ceil(value).toInt()

    /** Whether a and b differ by less than epsilon. */
    fun nearlyEqual(a: Float, b: Float, epsilon: Float): Boolean = abs(a - b) < epsilon

    /** The value fraction of the way from start to end. */
    fun lerp(start: Float, end: Float, fraction: Float): Float = start + (end - start) * fraction
}
