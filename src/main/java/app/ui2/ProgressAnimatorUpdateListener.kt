/*
 * Animates a FallingPiece on each animator frame, using the elapsed play time rather than the
 * animator's own fraction. Position X and Y move linearly over swaySpeed milliseconds. The sway
 * offset and the rotation offset both ease from their starting values to 0, but on different time
 * scales.
 */
package app.ui2

import android.animation.ValueAnimator
import app.math.MathUtils
import app.shape.clamp
import com.melsanor.apputils.appcompat.ui.EaseOutInterpolator
import app.compose.util.MathUtils.Companion.applyInterpolator

class ProgressAnimatorUpdateListener(
    private val swaySpeed: Long,
    private val state: FallingPiece,
    private val fromScale: Float,
    private val toScale: Float,
    private val fromAlpha: Float,
    private val toAlpha: Float,
    private val duration: Long,
    private val fromOffset: Float,
    private val toOffset: Float,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // Progress is the play time divided by swaySpeed, clamped to 0..1. It drives x from
        // fromScale to toScale and y from fromAlpha to toAlpha.
        val progress = clamp(valueAnimator.currentPlayTime.toFloat() / swaySpeed, 0.0f, 1.0f)
        val x = MathUtils.lerp(fromScale, toScale, progress)
        state.x = x
        state.y = MathUtils.lerp(fromAlpha, toAlpha, progress)
        // The sway runs over twice the duration. With duration 500 and a play time of 250,
        // swayProgress is 0.25, while the rotation below is fed 0.5, so the rotation finishes once
        // the play time reaches duration.
        val swayProgress = clamp(valueAnimator.currentPlayTime / (duration * 2.0f), 0.0f, 1.0f)
        val interpolator = EaseOutInterpolator.INSTANCE
        val swayFraction = clamp(applyInterpolator(interpolator, swayProgress), 0.0f, 1.0f)
        // The sway offset decays from fromOffset to 0, and the rotation offset below decays from
        // toOffset to 0.
        state.swayOffsetBase = MathUtils.lerp(fromOffset, 0.0f, swayFraction)
        val rotationFraction = clamp(interpolator.getInterpolation(swayProgress * 2.0f), 0.0f, 1.0f)
        state.rotationOffset = MathUtils.lerp(toOffset, 0.0f, rotationFraction)
    }
}
