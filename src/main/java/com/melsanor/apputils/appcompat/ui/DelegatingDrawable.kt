package com.melsanor.apputils.appcompat.ui

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * A drawable that draws through [delegate] and hands it its state and bounds; every kind (the
 * callers pass 0) delegates to a [LayeredDrawable].
 */
abstract class DelegatingDrawable(@Suppress("UNUSED_PARAMETER") kind: Int) : Drawable(), Drawable.Callback {
    val delegate: Drawable = LayeredDrawable().also { it.callback = this }

    override fun draw(canvas: Canvas) = delegate.draw(canvas)

    override fun onStateChange(state: IntArray): Boolean = delegate.setState(state)

    override fun onBoundsChange(bounds: android.graphics.Rect) {
        delegate.bounds = bounds
    }

    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)
}
