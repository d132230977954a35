package com.melsanor.apputils.appcompat.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws its layers in the order they were added, each within its own bounds, and passes its
 * state on to them.
 */
class LayeredDrawable : Drawable(), Drawable.Callback {
    private val layers = ArrayList<Drawable>()

    /** Adds [drawable] on top; [takeState] gives it this drawable's current state first. */
    fun addDrawable(drawable: Drawable, takeState: Boolean) {
        if (takeState) drawable.state = state
        drawable.callback = this
        layers += drawable
        invalidateSelf()
    }

    fun removeDrawable(drawable: Drawable) {
        if (layers.remove(drawable)) {
            drawable.callback = null
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) = layers.forEach { it.draw(canvas) }

    override fun isStateful() = true

    override fun onStateChange(state: IntArray): Boolean {
        var changed = false
        for (layer in layers) changed = layer.setState(state) or changed
        return changed
    }

    override fun setAlpha(alpha: Int) = layers.forEach { it.alpha = alpha }

    override fun setColorFilter(colorFilter: ColorFilter?) = layers.forEach { it.colorFilter = colorFilter }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
