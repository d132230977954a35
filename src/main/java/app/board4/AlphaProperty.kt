/*
 * Exposes a GridDrawable's progress as an animatable float: reads return progress, and writes
 * clamp to 0..1 and invalidate only when the clamped value differs.
 */
package app.board4

import android.util.FloatProperty
import app.shape.MathUtils

public class AlphaProperty
    (name:
String) : FloatProperty<GridDrawable>(name) {

override fun get(`object`: GridDrawable): Float {
    return `object`.progress
}

override fun setValue(`object`: GridDrawable, value: Float) {
    val alpha = MathUtils.coerceIn(value, 0.0f, 1.0f)
    if (alpha != `object`.progress) {
        `object`.progress = alpha
        `object`.invalidateSelf()
    }
}

companion object {
    @JvmField
    val INSTANCE = AlphaProperty("alpha")
}
}
