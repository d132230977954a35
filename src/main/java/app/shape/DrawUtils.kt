package app.shape

import android.graphics.drawable.Drawable

/** [value] kept within [min]..[max]. */
fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

/** Tints this drawable (its own mutated copy) with [color]. */
fun Drawable.tintWithColor(color: Int) {
    mutate().setTint(color)
}
