/*
 * Draws a circular progress indicator: a stroked outline circle plus an arc that begins at
 * startAngle and spans sweepAngle. While indeterminate, an infinite ObjectAnimator spins
 * startAngle; otherwise a spring is driven toward 360 × progress, and leaving indeterminate mode
 * hands the spin to a second spring. Checking runs a 500 ms animator on checkmarkProgress, whose
 * first half shrinks the ring and widens the arc into a disc clipped to the circle and whose
 * second half scales and fades in a checkmark. Attachment and aggregated visibility start, pause
 * and resume the spin.
 */
package com.quaranix.postit.feature.trello.export

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.core.graphics.withSave
import androidx.core.graphics.withScale
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import app.animation2.LinearEaseInterpolator
import com.melsanor.apputils.appcompat.ui.CustomView
import com.melsanor.apputils.appcompat.ui.ScaleInInterpolator
import com.melsanor.apputils.appcompat.ui.ShrinkInterpolator
import com.quaranix.postit.R
import app.trello.export.ExportProgressProperty
import app.trello.export.ViewPropertyAccessor
import extensions.cancelIfStarted
import extensions.endIfStarted
import extensions.normalizeDegrees
import fractions.mapFractionToRange
import interpolation.interpolate
import utils.clamp
import utils.tintWithMode
import kotlin.math.min
import kotlin.math.roundToInt

class TrelloProgressView(context: Context, attrs: AttributeSet) : CustomView(context, attrs) {

    /**
     * 3dp in pixels; onDraw and updateClipPath subtract it from the diameter so the stroke's outer
     * edge touches the smaller side, e.g. 6 px at density 2.
     */
    private val strokeWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)

    /**
     * 4.5dp in pixels, scaled by ShrinkInterpolator and subtracted from the ring radius during the
     * first half of checkmarkProgress.
     */
    private val checkInset =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f, resources.displayMetrics)

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.trello_progress_outline)
        style = Paint.Style.STROKE
        strokeWidth = this@TrelloProgressView.strokeWidth
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.trello_progress_fill)
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
        strokeWidth = this@TrelloProgressView.strokeWidth
    }

    /**
     * The !! throws if the drawable cannot be loaded; autoMirrored is off so the check is not
     * flipped in right-to-left layouts.
     */
    private val checkmarkDrawable: Drawable =
        context.getDrawable(R.drawable.ic_check_24dp)!!.apply {
            autoMirrored = false
        }.tintWithMode(context.getColor(R.color.trello_checkmark_tint), PorterDuff.Mode.SRC_IN)

    private val clipPath = Path()

    private var attachedVisible: Boolean = true

    /**
     * Each setter invalidates, so every frame that an animator or spring writes is redrawn.
     */
    var sweepAngle: Float = 90f
        set(value) {
            field = value
            invalidate()
        }
    var startAngle: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    var checkmarkProgress: Float = 0f
        set(value) {
            field = value
            updateClipPath()
            invalidate()
        }

    /**
     * Driven to 90 while indeterminate and to 360 × progress otherwise; no-bounce damping keeps it
     * from overshooting its target.
     */
    private val progressSpring: SpringAnimation = SpringAnimation(
        this,
        ExportProgressProperty(1),
        90f
    ).apply {
        spring.setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
        spring.setStiffness(SpringForce.STIFFNESS_MEDIUM)
        setMinimumVisibleChange(DynamicAnimation.MIN_VISIBLE_CHANGE_ROTATION_DEGREES)
    }

    /**
     * Starts from startAngle and is only ever sent to 360, to finish the spin after indeterminate
     * mode ends.
     */
    private val indeterminateSpring: SpringAnimation = SpringAnimation(
        this,
        ExportProgressProperty(0),
        startAngle
    ).apply {
        spring.setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
        spring.setStiffness(SpringForce.STIFFNESS_MEDIUM)
        setMinimumVisibleChange(DynamicAnimation.MIN_VISIBLE_CHANGE_ROTATION_DEGREES)
    }

    private val checkmarkAnimator =
        ObjectAnimator.ofFloat(this, ViewPropertyAccessor("checkmarkProgress", 0), 0f, 1f).apply {
            duration = 500
            interpolator = LinearEaseInterpolator
        }

    private val indeterminateAnimator =
        ObjectAnimator.ofFloat(this, ViewPropertyAccessor("startAngle", 1), 0f, 360f).apply {
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            duration = 1_000
            interpolator = LinearEaseInterpolator
        }

    private var checked = false
    private var indeterminate = true
    private var progress = 0f

    var isChecked: Boolean
        get() = checked
        set(value) {
            if (value != checked) {
                checked = value
                // A single value makes the animator start from the current checkmarkProgress, so
                // unchecking midway runs back from there.
                checkmarkAnimator.setFloatValues(if (value) 1f else 0f)
                checkmarkAnimator.start()
            }
        }

    var isIndeterminate: Boolean
        get() = indeterminate
        set(value) {
            if (value != indeterminate) {
                indeterminate = value
                if (value) {
                    indeterminateSpring.cancel()
                    // Resumes the loop at the current angle instead of 0: a normalized angle of 90
                    // gives fraction 0.25.
                    indeterminateAnimator.currentFraction =
                        normalizeDegrees(startAngle) / 360f
                    if (attachedVisible && isAttachedToWindow) {
                        indeterminateAnimator.start()
                    }
                } else {
                    indeterminateAnimator.cancelIfStarted()
                    // Start velocity matches the loop, 360 / (1000 / 1000) = 360 degrees per
                    // second, so the handoff keeps its pace.
                    indeterminateSpring.setStartVelocity(360f / (indeterminateAnimator.duration / 1000f))
                    indeterminateSpring.animateToFinalPosition(360f)
                }
                // Leaving indeterminate mode applies the stored progress, e.g. 0.5 sends the
                // spring to 180.
                progressSpring.animateToFinalPosition(if (value) 90f else 360 * progress)
            }
        }

    var progressProportion: Float
        get() = progress
        set(value) {
            // Clamped to 0..1, e.g. 1.4 becomes 1; an unchanged value does nothing, and while
            // indeterminate the value is only stored.
            val newProgress = clamp(value, 0f, 1f)
            if (progress != newProgress) {
                progress = newProgress
                if (!indeterminate) {
                    progressSpring.animateToFinalPosition(360 * progress)
                }
            }
        }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Settles both springs and the checkmark at their targets so the final pose shows without
        // animating.
        progressSpring.skipToEnd()
        indeterminateSpring.skipToEnd()
        checkmarkAnimator.endIfStarted()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (indeterminate && attachedVisible && !isInEditMode) {
            indeterminateAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (indeterminate) {
            indeterminateAnimator.endIfStarted()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val outerDiameter = min(width, height).toFloat()
        // Fits the stroke inside the smaller side, then subtracts the checkInset share; e.g. a 100
        // px side with a 6 px stroke gives (100 - 6) / 2 = 47 px before any shrink.
        val radius = (outerDiameter - strokeWidth) / 2f -
                interpolate(ShrinkInterpolator, clamp(mapFractionToRange(0f, 0.5f, checkmarkProgress), 0f, 1f)) * checkInset

        if (radius > 0) {
            val cx = width / 2f
            val cy = height / 2f

            // Outline circle
            canvas.drawCircle(cx, cy, radius, outlinePaint)

            // Progress arc
            fillPaint.strokeWidth = strokeWidth
            // The width restored just above undoes the widening that the checked branch applied in
            // the previous frame.
            drawProgressArc(canvas, radius)

            if (checkmarkProgress > 0) {
                // Arc widens into a filled disc, clipped to the circle
                fillPaint.strokeWidth = (radius * 2f) * interpolate(ShrinkInterpolator, clamp(mapFractionToRange(0f, 0.5f, checkmarkProgress), 0f, 1f))
                // A stroke 2 × radius wide reaches a full radius inward and outward from the arc,
                // covering the disc; the clip cuts off the outer part.
                canvas.withSave {
                    clipPath(clipPath)
                    drawProgressArc(canvas, radius)
                }

                // Checkmark scales and fades in during the second half
                val fraction = clamp(mapFractionToRange(0.5f, 1f, checkmarkProgress), 0f, 1f)
                val interpolatedFraction = interpolate(ScaleInInterpolator, fraction)
                if (interpolatedFraction > 0) {
                    val px = width / 2f
                    val py = height / 2f
                    canvas.withScale(interpolatedFraction, interpolatedFraction, px, py) {
                        // Alpha follows the same fraction, e.g. 0.5 gives round(127.5) = 128.
                        checkmarkDrawable.alpha = (255 * interpolatedFraction).roundToInt()
                        checkmarkDrawable.draw(this)
                    }
                }
            }
        }
    }

    /**
     * Centres on the canvas size and subtracts 90 because Canvas angles start at three o'clock, so
     * startAngle 0 begins at twelve o'clock and the sweep runs clockwise.
     */
    private fun drawProgressArc(canvas: Canvas, radius: Float) {
        val cx = canvas.width / 2f
        val cy = canvas.height / 2f

        canvas.drawArc(
            cx - radius,
            cy - radius,
            cx + radius,
            cy + radius,
            startAngle - 90,
            sweepAngle,
            false,
            fillPaint
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        with(checkmarkDrawable) {
            // Integer division centres the drawable at its intrinsic size, e.g. width 49 and a 24
            // px drawable give a left edge of 12.
            val cx = (w - intrinsicWidth) / 2
            val cy = (h - intrinsicHeight) / 2
            setBounds(cx, cy, cx + intrinsicWidth, cy + intrinsicHeight)
        }

        updateClipPath()
    }

    private fun updateClipPath() {
        // This uses the smaller side, as onDraw does, so the clip circle matches the drawn ring.
        val minSide = min(width, height)
        val outerDiameter = minSide - strokeWidth
        val radius = outerDiameter / 2f -
                interpolate(ShrinkInterpolator, clamp(mapFractionToRange(0f, 0.5f, checkmarkProgress), 0f, 1f)) * checkInset

        // Reset first so circles do not pile up; a non-positive radius leaves the path empty, the
        // same case in which onDraw draws nothing.
        clipPath.reset()
        if (radius > 0) {
            clipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW)
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)

        if (attachedVisible != isVisible) {
            attachedVisible = isVisible

            if (indeterminate) {
                if (isVisible) {
                    if (indeterminate) {
                        // Hiding pauses rather than ends the loop so resume keeps the angle; start
                        // covers a loop that was never started or was cancelled.
                        if (indeterminateAnimator.isPaused) {
                            indeterminateAnimator.resume()
                        } else {
                            indeterminateAnimator.start()
                        }
                    }
                } else {
                    indeterminateAnimator.pause()
                }
            }
        }
    }
}
