/*
 * Cleans up after a ScalingChangeBounds animation. It optionally puts the view back into the given
 * parent, then, unless the run was cancelled, restores the start scale and rotation and clears
 * translation.
 */
package app.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import app.animation2.setScale
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.common.ui.transition.ScalingChangeBounds

class ScalingChangeBoundsListener(
    private val transition: ScalingChangeBounds,
    private val view: View,
    private val parent: ViewGroup,
    private val startScale: Float,
    private val startRotation: Float
) : AnimatorListenerAdapter() {
    /**
     * Reset in onAnimationStart, so a cancel from an earlier run never skips the cleanup of a
     * later one.
     */
    private var wasCancelled: Boolean = false

    override fun onAnimationCancel(animation: Animator) {
        wasCancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (transition.reparent) {
            ViewGeometry.removeFromParent(view)
            parent.addView(view)
        }
        // Reparenting comes before this check, so it still happens for cancelled animations.
        if (wasCancelled) {
            return
        }
        view.setScale(startScale)
        view.translationX = 0.0f
        view.translationY = 0.0f
        view.rotation = startRotation
    }

    override fun onAnimationStart(animation: Animator) {
        wasCancelled = false
    }
}
