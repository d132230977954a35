package app.math

import kotlin.math.ceil

object MathUtils {
    /** The value rounded up to a whole number. */
    fun roundUp(value: Float): Int = ceil(value).toInt()
}
