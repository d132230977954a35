package app.transition

import android.animation.ValueAnimator
import android.view.View
import com.quaranix.postit.common.ui.transition.CrossFadeTransition
import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView

/**
 * An [ValueAnimator.AnimatorUpdateListener] which updates the progress and the bounds
 * of a [CrossFadeDrawable] on every animation frame.
 */
class CrossFadeUpdateListener(
    private val drawable: CrossFadeDrawable,
    private val view: View,
    private val transition: CrossFadeTransition,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val bounds = transition.tempBounds
        val progress = animation.animatedFraction

        // Update the progress only if necessary
        if (progress != drawable.progress) {
            drawable.progress = progress
            drawable.invalidateSelf()
        }

        // If the view provides its own bounds, use them; otherwise use the view's size
        if (view is BoundsSource) {
            val fb = transition.tempBoundsF
            (view as BoundsSource).getBounds(fb)
            fb.round(bounds)
        } else {
            bounds.set(0, 0, view.width, view.height)
        }
        // The bounds are assigned on every frame, even when the progress did not change.
        drawable.bounds = bounds
    }
}
