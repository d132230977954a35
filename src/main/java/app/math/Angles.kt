package app.math

import app.support.AppUtils
import kotlin.math.roundToInt

object Angles {
    /** Wraps radians into [0, 2pi). */
    fun wrap(angle: Float): Float = AppUtils.normalizeRadians(angle)

    /** Rounds [angle] to the nearest multiple of [step]. */
    fun roundTo(angle: Float, step: Float): Float = (angle / step).roundToInt() * step
}
