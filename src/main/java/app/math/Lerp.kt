package app.math

/** The value [fraction] of the way from [start] to [end]. */
fun lerpFloat(start: Float, end: Float, fraction: Float): Float = appsupport.MathUtils.lerp(start, end, fraction)

/** How far [value] is from [start] towards [end], as a fraction (not clamped). */
fun lerpLong(start: Long, end: Long, value: Float): Float = (value - start) / (end - start)
