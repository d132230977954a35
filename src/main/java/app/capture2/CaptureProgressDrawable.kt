/*
 * Draws a capture-button ring whose stroke color follows the drawable state through a
 * ColorStateList. When idle, it draws a full circle. While spinAnimator runs, a moving gradient
 * arc is drawn until 60% of its progress, and a plain arc sweeping from the top to a full circle
 * is drawn from 44.5% onward, so the two overlap in between. The gradients are centred at 0.5,0.5
 * in unit space, so onBoundsChange scales their matrices to the bounds. On P and later the arc
 * uses a composed shader whose highlight rotates each frame; earlier versions use a single
 * gradient and a clipped arc.
 */
package app.capture2

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.ComposeShader
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.animation2.LinearEaseInterpolator
import com.quaranix.postit.R
import kotlin.math.roundToInt

internal class CaptureProgressDrawable(context: Context) : Drawable() {
    private val strokePaint: Paint
    private val colors: ColorStateList
    private val highlightGradient: SweepGradient
    private val arcGradient: SweepGradient
    private val composedShader: ComposeShader
    private val shaderMatrix: Matrix
    private val easeInOut = AccelerateDecelerateInterpolator()
    private val easeOut = DecelerateInterpolator()
    /**
     * draw reads progress from animatedFraction; the listener only triggers a redraw per frame.
     */
    private val spinAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1400L
        startDelay = 200L
        interpolator = LinearEaseInterpolator
        addUpdateListener(AnimationUpdateHandler(0, this@CaptureProgressDrawable))
    }

    init {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                context.resources.displayMetrics
            )
        }
        strokePaint = paint
        colors = context.getColorStateList(R.color.bg_capture_button_color)

        // Transparent-white-transparent band: it fades in over 0.625 to 0.675 of the sweep, stays
        // opaque to 0.825, and fades out by 0.875.
        highlightGradient = SweepGradient(
            0.5f,
            0.5f,
            intArrayOf(0x00FFFFFF, 0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt(), 0x00FFFFFF),
            floatArrayOf(0.625f, 0.675f, 0.825f, 0.875f)
        )
        arcGradient = SweepGradient(0.5f, 0.5f, sweepColors, sweepPositions)
        // MULTIPLY multiplies the alphas, so the arc gradient shows only where the highlight band
        // is opaque.
        composedShader =
            ComposeShader(arcGradient, highlightGradient, PorterDuff.Mode.MULTIPLY)
        shaderMatrix = Matrix()
    }

    override fun draw(canvas: Canvas) {
        val stateColor = colors.getColorForState(state, colors.defaultColor)

        // Setting the color also resets alpha each frame, so the fade-in alpha below never carries
        // over to the next draw.
        strokePaint.color = stateColor

        if (spinAnimator.isStarted) {
            val progress = spinAnimator.animatedFraction
            // Progress 0.3 gives phaseProgress 0.5; from progress 0.6 on, phaseProgress is 1 and
            // the moving arc is no longer drawn.
            val phaseProgress = (progress / 0.6f).coerceIn(0f, 1f)

            if (phaseProgress < 1f) {
                val drawBounds = bounds
                // Fade-in over the first 40% of the phase: phaseProgress 0.2 gives 0.5 × 255 =
                // 127.5, rounded to 128.
                strokePaint.alpha = if (phaseProgress < 0.4f) {
                    ((phaseProgress / 0.4f) * 255).roundToInt()
                } else {
                    255
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    strokePaint.shader = arcGradient
                    // 432 is 360 plus the 72-degree arc, so the arc's tail makes a full turn.
                    // easedProgress 36 gives start -90 and sweep 36; easedProgress 200 gives start
                    // 38 and sweep 72.
                    val totalSweep = 432f
                    val shapeSize = 72f
                    val easedProgress = easeInOut.getInterpolation(phaseProgress) * totalSweep
                    // The arc grows to a fixed length, then travels around and shrinks at the end.
                    val arcStart = if (easedProgress < shapeSize) {
                        -90f
                    } else {
                        -90f + easedProgress - shapeSize
                    }
                    // At the end, easedProgress 432 gives arcStart 270, wrapped 432 and overflow
                    // 72, so the sweep shrinks to 0 and the arc vanishes.
                    val sweepProgress = if (easedProgress < shapeSize) {
                        easedProgress
                    } else {
                        val wrapped = arcStart + 90f + shapeSize
                        // Clips the part of the arc past 360 degrees from the start: arcStart 220
                        // gives wrapped 382 and a sweep of 50.
                        if (wrapped > 360f) {
                            val overflow = wrapped - 360f
                            shapeSize - overflow
                        } else {
                            shapeSize
                        }
                    }

                    canvas.drawArc(
                        drawBounds.left.toFloat(),
                        drawBounds.top.toFloat(),
                        drawBounds.right.toFloat(),
                        drawBounds.bottom.toFloat(),
                        arcStart,
                        sweepProgress,
                        false,
                        strokePaint
                    )
                } else {
                    strokePaint.shader = composedShader

                    val startAngle = -45f
                    val easedProgress = easeInOut.getInterpolation(phaseProgress)
                    // The highlight rotates from -45 at the start to (360 + 90) − 45 = 405 degrees
                    // at the end.
                    val currentAngle = (360f - 2 * startAngle) * easedProgress + startAngle

                    val width = drawBounds.width().toFloat()
                    val height = drawBounds.height().toFloat()
                    val localMatrix = shaderMatrix
                    // The matrix is reset by setScale before postRotate, so the rotation does not
                    // build up across frames; it turns about the bounds centre in pixel space.
                    localMatrix.setScale(width, height)
                    localMatrix.postRotate(
                        currentAngle,
                        drawBounds.exactCenterX(),
                        drawBounds.exactCenterY()
                    )
                    highlightGradient.setLocalMatrix(localMatrix)

                    // The arc length stays at 270 degrees; only its start jumps from -90 to 0 at
                    // the halfway point, while the rotating highlight sets which part is visible.
                    val start = if (phaseProgress < 0.5f) {
                        -90f
                    } else {
                        0f
                    }

                    canvas.drawArc(
                        drawBounds.left.toFloat(),
                        drawBounds.top.toFloat(),
                        drawBounds.right.toFloat(),
                        drawBounds.bottom.toFloat(),
                        start,
                        270f,
                        false,
                        strokePaint
                    )
                }
            }

            // Maps progress 0.445–1 onto 0–1: progress 0.7225 gives (0.7225 − 0.445) / 0.555 =
            // 0.5, before easing.
            val fadeProgress = (((progress - 0.44500002f) / 0.55499995f).coerceIn(0f, 1f))
            val easedFade = easeOut.getInterpolation(fadeProgress)

            // The shader is cleared so the closing arc uses the plain state color. In frames where
            // the phases overlap, it keeps the fade-in alpha set above.
            strokePaint.shader = null
            canvas.drawArc(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                -90f,
                easedFade * 360f,
                false,
                strokePaint
            )
        } else {
            strokePaint.shader = null
            canvas.drawCircle(
                bounds.exactCenterX(),
                bounds.exactCenterY(),
                bounds.width() / 2f,
                strokePaint
            )
        }
    }

    override fun setAlpha(alpha: Int) {
        // no-op
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The filter lives on the shared paint, so it applies to every arc and circle;
        // invalidateSelf redraws with it.
        strokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()
        // Scales the unit-space gradients to the bounds size, which places their 0.5,0.5 centre in
        // the middle of a bounds rectangle that starts at the origin.
        shaderMatrix.setScale(width, height)
        arcGradient.setLocalMatrix(shaderMatrix)
        highlightGradient.setLocalMatrix(shaderMatrix)
    }

    /**
     * Always reporting a change makes the framework redraw on every state change, so draw picks up
     * the new state color.
     */
    override fun onStateChange(state: IntArray): Boolean = true

    override fun isStateful(): Boolean = true
}
