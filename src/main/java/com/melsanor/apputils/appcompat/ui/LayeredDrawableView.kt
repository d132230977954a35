package com.melsanor.apputils.appcompat.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * A view that hosts extra drawables: each gets the view as its callback and the view's drawable
 * state; those added with drawn = true are drawn as the view's content, the others by the view
 * itself.
 */
open class LayeredDrawableView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    val drawableHost = DrawableHost()

    inner class DrawableHost {
        val drawables = ArrayList<Drawable>()
        private val drawn = ArrayList<Drawable>()

        fun addDrawable(drawable: Drawable, drawn: Boolean) {
            drawables += drawable
            if (drawn) this.drawn += drawable
            drawable.callback = this@LayeredDrawableView
            if (drawable.isStateful) drawable.state = drawableState
            invalidate()
        }

        fun removeDrawable(drawable: Drawable) {
            drawables -= drawable
            drawn -= drawable
            drawable.callback = null
            invalidate()
        }

        internal fun draw(canvas: Canvas) = drawn.forEach { it.draw(canvas) }
    }

    override fun verifyDrawable(who: Drawable): Boolean = super.verifyDrawable(who) || who in drawableHost.drawables

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        for (drawable in drawableHost.drawables) {
            if (drawable.isStateful && drawable.setState(drawableState)) invalidate()
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        drawableHost.drawables.forEach { it.jumpToCurrentState() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawableHost.draw(canvas)
    }
}
