package com.melsanor.apputils.appcompat.ui

import android.graphics.drawable.Drawable
import android.view.View

/**
 * Extra drawables a view draws itself: each gets the view as its callback (so its invalidations and
 * animations reach the view) and, when asked, the view's drawable state.
 */
class DrawableManager(private val stateSupplier: () -> Any?, private val host: View) {

    val drawables: MutableList<Drawable> = ArrayList()

    fun addDrawable(drawable: Drawable, followState: Boolean) {
        drawables += drawable
        drawable.callback = host
        if (followState && drawable.isStateful) {
            drawable.state = stateSupplier() as IntArray
        }
    }

    /** Ends the drawables' state animations at their current state (the view's jumpDrawablesToCurrentState). */
    fun restoreDrawables() {
        drawables.forEach { it.jumpToCurrentState() }
    }
}
