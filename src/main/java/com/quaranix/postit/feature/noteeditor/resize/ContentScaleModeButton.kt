/*
 * Draws a 24-unit icon, a rounded square with four corner arrows scaled to the minimum size, and
 * animates it between content scale modes. setScaleMode drives two FloatValueHolders through
 * springs when the view is laid out and visible, or sets them instantly otherwise. onDraw reads
 * primaryValue for the opacity of two arrows, and drawArrow reads secondaryValue for arrow
 * position. The stroke color follows the tint state list, and jumpDrawablesToCurrentState finishes
 * all running animations.
 */
package com.quaranix.postit.feature.noteeditor.resize

import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.google.android.gms.internal.measurement.DensityUtils
import com.quaranix.postit.R
import app.content.ContentScaleMode
import androidx.dynamicanimation.animation.FloatValueHolder
import app.animation2.GammaArgbEvaluator
import grid.ScaleAnimationListener
import app.capture2.AnimationUpdateHandler
import appsupport.MathUtils.lerp
import themes.colorFromAttribute
import app.support.AppUtils.Companion.endIfStarted
import kotlin.math.roundToInt

class ContentScaleModeButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        const val defaultIndex = 0
    }

    /**
     * This is 24dp in pixels. It serves as the minimum measured size and as the drawn icon size,
     * with onDraw scaling 24 design units to it.
     */
    private val minSize = DensityUtils.dpToPx(context.resources, 24F)
    private val tintColors = context.getColorStateList(R.color.tint_content_scale_mode)

    /**
     * The value holders are initialised from this, so the first draw already matches CENTER
     * without animating.
     */
    private var contentScaleMode = ContentScaleMode.CENTER

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.colorFromAttribute(android.R.attr.colorBackground)
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Transparent is 0, and drawableStateChanged treats color 0 as not yet set, so the first
        // tint is assigned instantly.
        color = Color.TRANSPARENT
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.SQUARE
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 2F
    }

    /**
     * An L-shaped corner two units long, running from (2,0) to the origin and then down to (0,2).
     */
    private val arrowPath = Path().apply {
        moveTo(2F, 0F)
        rLineTo(-2F, 0F)
        rLineTo(0F, 2F)
    }

    private val primaryValue = FloatValueHolder(contentScaleMode.toPrimaryScale())
    private val secondaryValue = FloatValueHolder(contentScaleMode.toSecondaryScale())

    /**
     * The corner sits at lerp(5, 8, secondary): at 1 (CENTER) it is at (8,8), and at 0 (FIT) it is
     * at (5,5), nearer the square's edge. percent 0.5 gives alpha 127.5, which rounds to 128. The
     * alpha is reset to 255 so later strokes stay opaque.
     */
    private fun Canvas.drawArrow(percent: Float) {
        val pos = lerp(5F, 8F, secondaryValue.value)
        val prevPrevCm = save()
        translate(pos, pos)
        val alpha = (percent * 255)
        try {
            strokePaint.alpha = alpha.roundToInt()
            drawPath(arrowPath, strokePaint)
            strokePaint.alpha = 255
        } finally {
            restoreToCount(prevPrevCm)
        }
    }

    fun setScaleMode(mode: ContentScaleMode, animated: Boolean) {
        if (contentScaleMode == mode) return
        contentScaleMode = mode

        if (animated && isLaidOut && isVisible) {
            // Springs are created on the first animated call and reused afterwards.
            // animateToFinalPosition retargets a spring that is already running.
            primarySpring = (primarySpring ?: SpringAnimation(primaryValue).apply {
                addUpdateListener(ScaleAnimationListener(this@ContentScaleModeButton, 0))
                setMinimumVisibleChange(DynamicAnimation.MIN_VISIBLE_CHANGE_ALPHA)
                setSpring(SpringForce().apply {
                    setStiffness(SpringForce.STIFFNESS_MEDIUM)
                    setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
                })
            }).also { it.animateToFinalPosition(mode.toPrimaryScale()) }

            secondarySpring = (secondarySpring ?: SpringAnimation(secondaryValue).apply {
                addUpdateListener(ScaleAnimationListener(this@ContentScaleModeButton, 1))
                // With 3dp at density 2, lineSize is 6px, so the minimum visible change is 1/60.
                val lineSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3F,
                    resources.displayMetrics,
                )
                setMinimumVisibleChange(1F / (lineSize * 10F))
                setSpring(SpringForce().apply {
                    setStiffness(SpringForce.STIFFNESS_MEDIUM)
                    setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
                })
            }).also { it.animateToFinalPosition(mode.toSecondaryScale()) }
        } else {
            // The instant path also moves each spring's final position to the snapped value before
            // cancelling, so the spring's target matches what is drawn.
            primaryValue.value = mode.toPrimaryScale()
            secondaryValue.value = mode.toSecondaryScale()
            primarySpring?.spring?.setFinalPosition(primaryValue.value)
            secondarySpring?.spring?.setFinalPosition(secondaryValue.value)
            primarySpring?.cancel()
            secondarySpring?.cancel()
            invalidate()
        }
    }

    private var primarySpring: SpringAnimation? = null
    private var secondarySpring: SpringAnimation? = null
    private var colorAnimator: ObjectAnimator? = null

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        // Uses the color for the current drawable state, or the default color when no state
        // matches.
        val lineColor = tintColors.getColorForState(drawableState, tintColors.defaultColor)
        if (lineColor != strokePaint.color) {
            // Before layout, or on the first assignment, the color is set directly without
            // animating.
            if (!isLaidOut || strokePaint.color == 0) {
                strokePaint.color = lineColor
                invalidate()
                return
            }

            // The animator is built once with a gamma-aware ARGB evaluator. Later calls set a
            // single target value, so each run starts from the paint's current color.
            colorAnimator = (colorAnimator ?: ObjectAnimator.ofInt(strokePaint, "color", lineColor).apply {
                setEvaluator(GammaArgbEvaluator.INSTANCE)
                addUpdateListener(AnimationUpdateHandler(4, this@ContentScaleModeButton))
            }).apply {
                setIntValues(lineColor)
            }.also(ObjectAnimator::start)
        }
    }

    override fun getSuggestedMinimumHeight(): Int {
        val minHeight = super.getSuggestedMinimumHeight()
        // The view never reports less than minSize in either dimension.
        if (minHeight < minSize) return minSize
        return minHeight
    }

    override fun getSuggestedMinimumWidth(): Int {
        val minWidth = super.getSuggestedMinimumWidth()
        if (minWidth < minSize) return minSize
        return minWidth
    }

    override fun getAccessibilityClassName(): CharSequence = "Button"

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        with(canvas) {
            val prevCm = save()
            try {
                // Centres the minSize box in the view. Example: a 40px view with a 24px box is
                // offset by 8px.
                translate((width - minSize) / 2F, (height - minSize) / 2F)
                // Maps 24 units onto minSize. At density 2, minSize is 48px, so the scale is 2.
                val scale = minSize.toFloat() / 24F
                scale(scale, scale)

                // The rectangle is inset by 1 unit so the 2-unit stroke, half of which falls
                // outside the path, stays within 0 to 24.
                drawRoundRect(1F, 1F, 23F, 23F, 2.8F, 2.8F, backgroundPaint)
                drawRoundRect(1F, 1F, 23F, 23F, 2.8F, 2.8F, strokePaint)

                // The arrows are mirrored about the centre (12,12), giving top-left, top-right,
                // bottom-right and bottom-left in turn. Top-left and bottom-right are always
                // opaque, while top-right and bottom-left fade with primaryValue: visible at
                // CENTER and hidden at FIT.
                drawArrow(1F)
                scale(-1F, 1F, 12F, 12F)
                drawArrow(primaryValue.value)
                scale(1F, -1F, 12F, 12F)
                drawArrow(1F)
                scale(-1F, 1F, 12F, 12F)
                drawArrow(primaryValue.value)
            } finally {
                restoreToCount(prevCm)
            }
        }
    }

    /**
     * Springs skip to their targets and the color animator ends, so the icon shows its final state
     * immediately.
     */
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()

        primarySpring?.skipToEnd()
        secondarySpring?.skipToEnd()
        colorAnimator?.endIfStarted()
        invalidate()
    }

    @TargetApi(24)
    override fun onResolvePointerIcon(event: MotionEvent?, pointerIndex: Int): PointerIcon? {
        // Shows a hand cursor only when no custom pointer icon is set and the view is clickable
        // and enabled.
        if (pointerIcon == null && isClickable && isEnabled) {
            return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND)
        }
        return super.onResolvePointerIcon(event, pointerIndex)
    }
}

/**
 * These when expressions are exhaustive over ContentScaleMode, so a new mode will not compile
 * until it is mapped here.
 */
fun ContentScaleMode.toPrimaryScale() = when (this) {
    ContentScaleMode.CENTER -> 1F
    ContentScaleMode.FIT -> 0F
}

fun ContentScaleMode.toSecondaryScale() = when (this) {
    ContentScaleMode.CENTER -> 1F
    ContentScaleMode.FIT -> 0F
}
