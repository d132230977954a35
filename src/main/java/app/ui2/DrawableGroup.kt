/*
 * Composite drawable that draws ParticleDrawable children and serves as their callback, relaying
 * their invalidations and scheduled runnables to its own host. Children take the group's bounds
 * when added and on each bounds change.
 */
package app.ui2

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.lifecycle.h_2
import app.collections.copy

class DrawableGroup : Drawable(), Drawable.Callback {

    private val drawables = mutableListOf<ParticleDrawable>()
    private var lastAddTime: Long = Long.MIN_VALUE

    fun addDrawable(drawable: ParticleDrawable) {
        lastAddTime = SystemClock.elapsedRealtime()
        drawables.add(drawable)
        drawable.bounds = bounds
        drawable.callback = this
        // Scheduled for the current uptime, so the host runs the runnable without delay.
        scheduleSelf(h_2(this, 16, drawable), SystemClock.uptimeMillis())
    }

    override fun draw(canvas: Canvas) {
        for (drawable in drawables) {
            drawable.draw(canvas)
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun invalidateDrawable(who: Drawable) {
        val drawable = who as ParticleDrawable
        // A child that has started and holds no particles is finished, so it is removed and
        // detached instead of causing a redraw.
        if (drawable.started && drawable.particles.isEmpty()) {
            drawables.remove(who)
            drawable.callback = null
            return
        }
        invalidateSelf()
    }

    override fun jumpToCurrentState() {
        super.jumpToCurrentState()
        // Iterates over a copy because a child's jumpToCurrentState invalidates it, which can
        // reach invalidateDrawable and remove it from the list.
        for (drawable in drawables.copy()) {
            drawable.jumpToCurrentState()
            drawable.callback = null
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        for (drawable in drawables) {
            drawable.bounds = bounds
        }
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        scheduleSelf(what, time)
    }

    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
