package app.animation2

import android.view.View

/** The extension form of viewutil's even view scale, which some callers use. */
fun View.getScale(): Float = viewutil.getScale(this)

fun View.setScale(scale: Float) = viewutil.setScale(this, scale)
