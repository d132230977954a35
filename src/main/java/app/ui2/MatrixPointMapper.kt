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
fun Matrix.mapPoint(f: Float, f2: Float, output: PointF) {
    var andSet = pointPool.getAndSet(null)
    if (andSet == null) {
        andSet = FloatArray(2)
    }
    try {
        andSet[0] = f
        andSet[1] = f2
        mapPoints(andSet)
        output.set(andSet[0], andSet[1])
    } finally {
        // Returning the buffer in finally keeps it available even if mapping throws.
        pointPool.set(andSet)
    }
}
