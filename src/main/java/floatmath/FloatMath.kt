package floatmath

import kotlin.math.abs

/**
 * Whether this value lies within [epsilon] of [other].
 */
fun Float.approxEquals(other: Float, epsilon: Float): Boolean = abs(this - other) <= epsilon
