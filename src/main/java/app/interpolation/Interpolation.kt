package app.interpolation

/**
 * Linear blending of two values: [start] weighted by 1 - [startFraction] plus [end] weighted by
 * [endFraction]; equal fractions give the plain linear interpolation.
 */
object Interpolation {
    fun interpolate(start: Float, startFraction: Float, end: Float, endFraction: Float): Float =
        start * (1f - startFraction) + end * endFraction
}
