@file:JvmName("MatrixPointMapper")

package app.ui2

import android.graphics.Matrix
import android.graphics.PointF
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds at most one spare buffer; getAndSet hands it to one caller at a time, so concurrent
 * callers allocate their own.
 */
private val pointPool = AtomicReference<FloatArray>()
val matrixPool = AtomicReference<Matrix>()

// Maps a single point through the matrix, reusing a pooled buffer when one is free.
fun Matrix.mapPoint(x: Float, y: Float, output: PointF) {
    var buffer = pointPool.getAndSet(null)
    if (buffer == null) {
        buffer = FloatArray(2)
    }
    try {
        buffer[0] = x
        buffer[1] = y
        mapPoints(buffer)
        output.set(buffer[0], buffer[1])
    } finally {
        // Returning the buffer in finally keeps it available even if mapping throws.
        pointPool.set(buffer)
    }
}
