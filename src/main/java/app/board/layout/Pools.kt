package app.board.layout

import android.graphics.Matrix
import java.util.concurrent.atomic.AtomicReference

/** One shared Matrix, taken with getAndSet(null) and put back after use. */
internal object MatrixPool {
    val matrix = AtomicReference<Matrix?>(Matrix())
}

/** One shared array for the four corners of a frame, taken and put back like MatrixPool. */
internal object PointsPool {
    val points = AtomicReference<FloatArray?>(FloatArray(8))
}

/** One shared scratch frame, taken and put back like MatrixPool. */
internal object PendingFrame {
    val frame = AtomicReference<Bounds?>(Bounds())
}
