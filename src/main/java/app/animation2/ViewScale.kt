package app.animation2

import android.view.View

/** Uniform scale of a view: read from scaleX, written to both axes. */
fun View.getScale(): Float = scaleX

fun View.setScale(scale: Float) {
    scaleX = scale
    scaleY = scale
}
