package app.board4

import android.util.FloatProperty

/** Animatable properties of the board's drawables. */
object AnimationProperties {
    /** A grid drawable's selection fade (its progress), kept within 0 to 1. */
    val ALPHA: FloatProperty<Any?> = object : FloatProperty<Any?>("progress") {
        override fun get(target: Any?): Float = (target as GridDrawable).progress

        override fun setValue(target: Any?, value: Float) {
            val drawable = target as GridDrawable
            val clamped = value.coerceIn(0f, 1f)
            if (clamped != drawable.progress) {
                drawable.progress = clamped
                drawable.invalidateSelf()
            }
        }
    }
}
