/*
 * Circular progress spinner that starts itself on draw and reports a square size of its ring's
 * diameter plus the stroke width. When stopWhenDetached is set, it stops if it invalidates without
 * a callback.
 */
package app.ui2

import android.content.Context
import android.graphics.Canvas
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import kotlin.math.ceil

class SpinnerDrawable(context: Context): CircularProgressDrawable(context) {
    var stopWhenDetached = false
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!isRunning) {
            start()
        }
    }
    override fun getIntrinsicWidth(): Int {
        // For example, radius 10 with stroke 2.5 gives ceil(22.5) = 23.
        return ceil(centerRadius * 2 + strokeWidth).toInt()
    }
    override fun getIntrinsicHeight() = intrinsicWidth
    override fun invalidateSelf() {
        super.invalidateSelf()
        if (callback == null && stopWhenDetached && isRunning) {
            stop()
        }
    }
}
