/*
 * Builds confetti pieces once from the current bounds and drives each with its own animator,
 * drawing them all with one shared paint. start lays the pieces out in rain or cannon form
 * according to mode, starts every piece and posts a Choreographer frame callback.
 * jumpToCurrentState removes that callback and cancels the pieces. DrawableGroup reads started and
 * particles to decide when to drop this drawable.
 */
package app.ui2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.Choreographer
import android.view.animation.AccelerateDecelerateInterpolator
import app.animation2.LinearEaseInterpolator
import app.content.NoteColor
import app.drawing.DrawMode
import app.library.FrameCallbackHandler
import app.math.lerpFloat as lerp
import app.units.dp
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.roundToLong
import kotlin.random.Random

/**
 * Animates falling pieces of confetti, either as a rain from above the top of the bounds
 * to below the bottom, or as a burst of pieces that fly to a point and then fall.
 */
class ParticleDrawable(context: Context, val mode: DrawMode) : Drawable() {

    companion object {
        /**
         * Picks a uniform point in the range: with a range of 13 to 16 and a random 0.5, the
         * result is 14.5.
         */
        fun ClosedFloatingPointRange<Float>.lerpRandom() =
            run {
                val r = Random.nextFloat()
                lerp(start, endInclusive, r)
            }
    }

    /**
     * Offset above the top of the bounds at which pieces start in cannon mode.
     */
    private val topOffset = -100f.dp(context)
    private val verticalRange = 100f.dp(context)

    /**
     * Horizontal spacing between the columns of pieces in rain mode.
     */
    private val particleSpacing = 30f.dp(context)
    /**
     * Cannon pieces fly toward the target at a speed between this value and 5% more.
     */
    private val maxSpeed = 300f.dp(context)

    /**
     * The speed at which pieces of confetti fall, in pixels per second.
     */
    private val speedRange = (150f.dp(context)..200f.dp(context))
    private val sizeRange = (13f.dp(context)..16f.dp(context))

    val delayRange = 1_000L..2500L

    val durationRange = 2_000L..2_500L
    val angleRange = (30f.dp(context)..60f.dp(context))
    private val xJitter = 50f.dp(context)
    private val horizontalJitter = 200f.dp(context)
    private val horizontalOffset = 0f.dp(context)

    /**
     * Four angles in radians stepping by 2π/3: about 0, 2.09, 4.19 and 6.28, the last being a full
     * turn.
     */
    val angles = FloatArray(4) { (it * (Math.PI * 2 / 3)).toFloat() }
    val interpolator = AccelerateDecelerateInterpolator()

    /** Whether the particles have been created. */
    var started = false
    val camera = Camera().apply {
        // The camera sits just past the largest piece size: its z location is minus the end of
        // sizeRange, minus one.
        setLocation(0f, 0f, -sizeRange.endInclusive - 1)
    }
    private val colors = intArrayOf(
        Color.argb(255, 251, 122, 193),
        Color.argb(255, 89, 195, 215),
    )
    val particles = mutableListOf<FallingPiece>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val frameCallback = FrameCallbackHandler(1, this)

    /**
     * Creates the particles on the first call, then starts their animations and the
     * frame callback. The bounds must be set before calling this method.
     *
     * @see jumpToCurrentState
     */
    fun start() {
        // Pieces are built only on the first call; later calls only restart each piece and repost
        // the frame callback. A mode that matches neither branch adds no pieces but still sets
        // started.
        if (!started) {
            when (mode) {
                EmptyEventHandler.INSTANCE -> {
                    // Pieces start above the top edge in columns and fall below the bottom of the bounds.
                    val columns = ceil(bounds.width() / particleSpacing).toInt()
                    // With a 60 px spacing and a 1000 px width there are ceil(16.7) = 17 columns
                    // of 16 pieces, 272 in all; columns are placed 1.5 spacings apart, so they
                    // spread over about 1.5 times the width.
                    for (column in 0..<columns) {
                        for (i in 0..<16) {
                            val color = colors.random()
                            val size = sizeRange.lerpRandom()
                            val particle = FallingPiece(this, color, size)
                            particle.x = bounds.left + column * particleSpacing * 1.5f +
                                (Random.nextFloat() - .5f) * xJitter
                            particle.y = -size
                            particles.add(particle)

                            val destX = particle.x + (Random.nextFloat() * 2 - 1) * horizontalJitter + horizontalOffset
                            // Pieces fall to one and a half bounds heights, well below the bottom.
                            val destY = bounds.height() + bounds.height() / 2f

                            val distance = destY - particle.y
                            particle.positionAnimator = AnimatorSet().apply {
                                playTogether(
                                    ObjectAnimator.ofFloat(particle, XProperty.X, particle.x, destX),
                                    ObjectAnimator.ofFloat(particle, YProperty.Y, particle.y, destY)
                                )
                                interpolator = LinearEaseInterpolator.INSTANCE
                                // Row i waits 250·i ms plus up to 249 ms, so row 15 starts after
                                // 3750 to 3999 ms and the rows fall in waves.
                                startDelay = Random.nextLong(0L, 250L) + 250L * i
                                // Duration is the distance divided by a random speed in px per
                                // second: 1500 px at 300 px/s gives 5000 ms.
                                duration = (1000 * distance / speedRange.lerpRandom()).roundToLong()
                                addListener(AnimationEndListener(particle, this@ParticleDrawable, 1))
                            }
                        }
                    }
                }
                is CannonStart -> {
                    val x = mode.startX
                    val y = mode.startY
                    val noteColors = NoteColor.values().map(NoteColor::colorInt).toIntArray()

                    for (i in 0..<200) {
                        val color = noteColors.random()
                        val size = sizeRange.lerpRandom()
                        val particle = FallingPiece(this, color, size)
                        particles.add(particle)
                        // Random.nextInt(left, right) throws if right is not greater than left, so
                        // the bounds need a positive width.
                        particle.x = Random.nextInt(bounds.left, bounds.right).toFloat()
                        // Start heights scatter by up to verticalRange on either side of topOffset
                        // above the top edge.
                        particle.y = bounds.top + topOffset + (Random.nextFloat() * 2 - 1) * verticalRange

                        val dX = x - particle.x
                        val dY = y - particle.y
                        val destX = particle.x + (Random.nextFloat() * 2 - 1) * horizontalJitter + horizontalOffset
                        val destY = bounds.bottom + 2 * size
                        val initialSpeed = lerp(maxSpeed, maxSpeed * 1.05f, Random.nextFloat())
                        val pieceSpeed = speedRange.lerpRandom()
                        val initialDistance = hypot(dX, dY)
                        // The fall distance is measured from the start position to the
                        // destination, not from the target point.
                        val postDistance = hypot(particle.x - destX, particle.y - destY)
                        val initialTime = (initialDistance / initialSpeed * 1000 * 1f).roundToLong()
                        // Example: 600 px at 300 px/s gives an initialTime of 2000 ms; a 900 px
                        // fall at 150 px/s adds 6000 ms, so postTime is 8000.
                        val postTime = initialTime + (postDistance / pieceSpeed * 1000 * 1f).roundToLong()

                        particle.positionAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                            // Duration is at least twice the flight time: with the numbers above,
                            // max(4000, 8000) = 8000 ms.
                            duration = maxOf(initialTime * 2, postTime)
                            interpolator = LinearEaseInterpolator.INSTANCE
                            addUpdateListener(
                                ProgressAnimatorUpdateListener(
                                    postTime,
                                    particle,
                                    particle.x,
                                    destX,
                                    particle.y,
                                    destY,
                                    initialTime,
                                    dX,
                                    dY
                                )
                            )
                            addListener(AnimationEndListener(particle, this@ParticleDrawable, 0))
                        }
                    }
                }
            }
            started = true
        }

        for (particle in particles) {
            particle.start()
        }
        // Choreographer.getInstance requires a thread with a Looper, so start must run on such a
        // thread.
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    override fun draw(canvas: Canvas) {
        for (particle in particles) {
            particle.draw(canvas, paint)
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun jumpToCurrentState() {
        super.jumpToCurrentState()
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        // Iterates over a snapshot so that changes to particles during cancellation cannot disturb
        // the loop.
        for (particle in particles.toList()) {
            particle.cancelAnimations(removed = false)
        }
        // Inside a DrawableGroup this reaches invalidateDrawable, which drops this drawable if it
        // has started and has no particles.
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw UnsupportedOperationException()
    }
}
