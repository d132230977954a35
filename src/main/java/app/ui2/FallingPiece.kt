/*
 * One square particle of a ParticleDrawable, drawn at its position plus offsets and tilted by a
 * camera-built matrix. An infinite rotation animator cycles through the drawable's angles, an
 * infinite sway animator swings it sideways, and a position animator is assigned from outside.
 * start runs all three, seeding rotation and sway at random fractions so the pieces move out of
 * step. cancelAnimations stops them and leaves the position animator alone when the piece is being
 * removed.
 */
package app.ui2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import app.animation2.LinearEaseInterpolator
import app.support.AppUtils
import app.support.AppUtils.Companion.cancelIfStarted
import app.ui2.ParticleDrawable.Companion.lerpRandom
import kotlin.math.abs
import kotlin.random.Random

class FallingPiece(
    val config: ParticleDrawable,
    private val color: Int,
    private val size: Float,
) {
    /** X position */
    internal var x = 0F

    /** Moves this piece; assigned from outside before [start] is called. */
    internal lateinit var positionAnimator: Animator

    /** Y position */
    internal var y = 0F
    /**
     * Rebuilt by RotationProperty from the shared camera whenever rotation changes, and
     * concatenated onto the canvas in draw.
     */
    val matrix = Matrix()
    /**
     * In radians; RotationProperty converts it to degrees for the camera.
     */
    internal var rotation = 0f

    /** Added to the Y position when drawing. */
    internal var rotationOffset = 0f

    /** Added to the X position when drawing. */
    internal var swayOffsetBase = 0F

    /** Horizontal sway, driven by the sway animator. */
    internal var swayOffset = 0F
    private val rotationAnimator: ObjectAnimator
    private val swayAnimator: ObjectAnimator

    fun draw(canvas: Canvas, paint: Paint) {
        val removedAfter = canvas.save()
        try {
            paint.color = color
            val degreeMod =
                AppUtils.normalizeDegrees(Math.toDegrees(rotation.toDouble()).toFloat()) % 180
            // The piece is skipped when the angle, taken modulo 180, is within 1 degree of 90. For
            // example, pi/2 radians gives 90 and is skipped, while 85 degrees differs by 5 and is
            // drawn.
            if (abs(degreeMod - 90) <= 1) {
                // Skip drawing while the piece is nearly edge-on.
                return
            }
            canvas.translate(x + swayOffsetBase + swayOffset, y + rotationOffset)
            canvas.concat(matrix)
            canvas.drawRect(-size / 2, -size / 2, size / 2, size / 2, paint)
        } finally {
            // This also runs on the early return, so the canvas state saved above is undone on
            // every path.
            canvas.restoreToCount(removedAfter)
        }
    }

    fun start() {
        with(Random) {
            // Start at random offset in the animation.
            rotationAnimator.apply {
                setCurrentFraction(nextFloat())
                start()
            }
            swayAnimator.apply {
                setCurrentFraction(nextFloat())
                start()
            }
            positionAnimator.start()
        }
    }

    fun cancelAnimations(removed: Boolean) {
        rotationAnimator.cancelIfStarted()
        swayAnimator.cancelIfStarted()
        if (!removed) {
            positionAnimator.cancelIfStarted()
        }
    }

    init {
        rotationAnimator =
            ObjectAnimator.ofFloat(this, RotationProperty.ROTATION, *config.angles).apply {
                duration = config.delayRange.random()
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                interpolator = LinearEaseInterpolator.INSTANCE
            }
        // REVERSE repeat mode moves the piece from 0 to a random amplitude drawn from angleRange
        // and back again, without end.
        swayAnimator = ObjectAnimator.ofFloat(
            this,
            SwayOffsetProperty.SWAY_OFFSET,
            0f,
            // This will be negative half the time
            config.angleRange.lerpRandom() * (if (Random.nextBoolean()) 1 else -1),
        ).apply {
            duration = config.durationRange.random()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = config.interpolator
        }
    }
}
