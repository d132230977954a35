package com.quaranix.postit.capture.util

import android.graphics.Matrix
import java.util.concurrent.atomic.AtomicReference

/** One spare 9-value array for matrix values, taken and put back by the caller (null while taken). */
@JvmField
val matrixValuesPool = AtomicReference<FloatArray?>(null)

/**
 * Writes into [values] the 3x3 perspective matrix (row major, as Matrix.getValues) that maps the
 * source quadrilateral (sx0, sy0)..(sx3, sy3) onto the destination (dx0, dy0)..(dx3, dy3).
 */
fun computePerspectiveTransform(
    values: FloatArray,
    sx0: Float, sy0: Float, sx1: Float, sy1: Float, sx2: Float, sy2: Float, sx3: Float, sy3: Float,
    dx0: Float, dy0: Float, dx1: Float, dy1: Float, dx2: Float, dy2: Float, dx3: Float, dy3: Float,
) {
    val matrix = Matrix()
    matrix.setPolyToPoly(
        floatArrayOf(sx0, sy0, sx1, sy1, sx2, sy2, sx3, sy3), 0,
        floatArrayOf(dx0, dy0, dx1, dy1, dx2, dy2, dx3, dy3), 0,
        4,
    )
    matrix.getValues(values)
}
