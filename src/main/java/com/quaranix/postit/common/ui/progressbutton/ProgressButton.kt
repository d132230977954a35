/*
 * MaterialButton that fades its content out and shrinks its background around an indeterminate
 * progress indicator while loading. Setting loading moves a critically damped spring toward
 * progress 1 or 0 once the view is laid out, and sets progress directly before that. Each progress
 * change after layout runs updateIndicator, which sets the indicator's alpha and its running state
 * and narrows the background. The background is kept inside a BackgroundWrapper, so
 * onFinishInflate or setBackgroundDrawable must run before backgroundWrapper is read.
 */
package com.quaranix.postit.common.ui.progressbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import com.melsanor.apputils.appcompat.ui.DrawableManager
import com.melsanor.apputils.appcompat.ui.ViewStateSupplier
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R
import appsupport.MathUtils
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import app.ui.outline.ClipOutlineProvider
import progressbackground.BackgroundWrapper
import app.trello.export.ExportProgressProperty
import tint.applyTintList

class ProgressButton(
    context: Context,
    attrs: AttributeSet?
) : MaterialButton(context, attrs) {

    /**
     * Gives callers the wrapped drawable instead of the wrapper. Code in this class reads
     * super.getBackground when it needs the wrapper itself.
     */
    override fun getBackground(): Drawable? {
        return super.getBackground()?.let { (it as? BackgroundWrapper)?.drawable ?: it }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Skips the spring and snaps progress to 1 or 0, so the button shows its final loading
        // state without animation.
        springAnimation.skipToEnd()
        progress = if (loading) 1f else 0f
        drawableManager.restoreDrawables()
    }

    val backgroundWrapper: BackgroundWrapper
        get() = super.getBackground() as BackgroundWrapper

    /** Fraction of the loading state that is shown, from 0 to 1. */
    var progress: Float = 0f
        set(value) {
            if (value == field) {
                return
            }

            field = value
            // Before layout the indicator has no bounds, so the update is left to onLayout.
            if (isLaidOut) {
                updateIndicator()
            }
        }

    private val indicatorPadding: Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics).toInt()
    private val drawableManager = DrawableManager(ViewStateSupplier(this, 0), this)

    /** Whether this button is currently in its loading state. */
    var loading: Boolean = false
        set(value) {
            if (field == value) {
                return
            }

            field = value

            val targetProgress = if (value) 1f else 0f
            // After layout the change is animated by the spring. Before layout it takes effect at
            // once.
            if (isLaidOut) {
                springAnimation.animateToFinalPosition(targetProgress)
            } else {
                progress = targetProgress
            }
        }

    private val indeterminateDrawable: Drawable = context.obtainStyledAttributes(
        attrs,
        intArrayOf(android.R.attr.indeterminateDrawable),
        android.R.attr.progressBarStyle,
        R.style.Widget_AppCompat_ProgressBar
    ).run {
        // Reads the indeterminate drawable from the view's attributes and falls back to the
        // progress bar style. It throws if neither gives a drawable.
        checkNotNull(getDrawable(0)).also {
            recycle()
        }
    }

    private val springAnimation = SpringAnimation(this, ExportProgressProperty(5)).apply {
        // Progress runs from 0 to 1, so 0.002 is about half a step of the 0 to 255 indicator
        // alpha. The spring stops once further changes would no longer show.
        setMinimumVisibleChange(0.002f)
        spring = SpringForce(progress).apply {
            setStiffness(700f)
            // A damping ratio of 1 is critical damping, so progress settles without overshooting
            // past 0 or 1.
            setDampingRatio(1f)
        }
    }

    init {
        // The indicator is tinted with the text colors so it matches the label it replaces.
        indeterminateDrawable.applyTintList(textColors)
        drawableManager.addDrawable(indeterminateDrawable, false)
        // Without attributes the view is not inflated, so wrap the background here.
        if (attrs == null) {
            onFinishInflate()
        }
        setOutlineProvider(ClipOutlineProvider(this, 5))
    }

    override fun onDraw(canvas: Canvas) {
        val boundsCache = backgroundWrapper.drawable.bounds
        val checkpoint = canvas.save()
        // Clipping to the background bounds keeps the content inside the shrinking background. At
        // progress 0.5 the layer alpha is 255 × 0.5 = 127.5, rounded, so the content fades as the
        // indicator appears.
        canvas.clipRect(boundsCache)
        try {
            if (progress > 0f) {
                canvas.saveLayerAlpha(
                    boundsCache.left.toFloat(),
                    boundsCache.top.toFloat(),
                    boundsCache.right.toFloat(),
                    boundsCache.bottom.toFloat(),
                    MathUtils.roundToInt(255 * (1f - progress))
                )
            }
            super.onDraw(canvas)
        } finally {
            // The canvas is restored in finally, so the clip and layer never stay on it. The
            // indicator is drawn afterwards, unclipped and at its own alpha.
            canvas.restoreToCount(checkpoint)
        }

        indeterminateDrawable.run {
            if (alpha > 0) {
                draw(canvas)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (background !is BackgroundWrapper) {
            @Suppress("LeakingThis")
            setBackgroundDrawable(super.getBackground())
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Example: height 100, insets of 6 and 6, and padding 4 give an 80 by 80 indicator. With a
        // width of 300 it sits at left 110 and top 10.
        val heightNoMargins = height - insetTop - insetBottom
        val indicatorSize = heightNoMargins - indicatorPadding * 2
        val indicatorLeft = (width - indicatorSize) / 2
        val indicatorTop = insetTop + indicatorPadding

        indeterminateDrawable.setBounds(
            indicatorLeft,
            indicatorTop,
            indicatorLeft + indicatorSize,
            indicatorTop + indicatorSize
        )

        updateIndicator()
    }

    fun updateIndicator() {
        val progressAlpha = (progress * 255).toInt()
        val indicator = indeterminateDrawable

        indicator.alpha = progressAlpha
        (indicator as? Animatable)?.let {
            val shouldRun = progress > 0f
            if (it.isRunning != shouldRun) {
                if (shouldRun) {
                    it.start()
                } else {
                    it.stop()
                }
            }
        }

        val initialWidth = width
        val targetWidth = indicator.bounds.width() + indicatorPadding * 2
        // The background width moves in a straight line from the full view width to the indicator
        // width plus padding. With width 300 and target 88, progress 0.5 gives 194 and left 53.
        val fullAnimatedWidth = initialWidth + progress * (targetWidth - initialWidth)
        val rightBounds = MathUtils.roundToInt(fullAnimatedWidth)
        val left = (width - rightBounds) / 2

        backgroundWrapper.drawable.setBounds(
            left,
            0,
            left + rightBounds,
            height
        )

        // Asks for the outline to be rebuilt, since the background bounds have just changed.
        invalidateOutline()
    }

    override fun setBackgroundDrawable(background: Drawable) {
        super.setBackgroundDrawable(BackgroundWrapper(background))
        // Sends invalidation requests from the inner drawable to the wrapper.
        backgroundWrapper.drawable.callback = backgroundWrapper
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Lets drawables held by drawableManager, such as the indicator, invalidate and schedule
        // on this view.
        return super.verifyDrawable(who) || who in drawableManager.drawables
    }

    companion object {
        const val DEFAULT_PROGRESS = 0
    }
}
