/*
 * When a falling piece's animation ends, stops the piece's other animators and removes it from the
 * owning drawable's particle list. Once the list is empty, the drawable jumps to its current
 * state. Both subOp branches do the same work.
 */
package app.ui2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(
    private val leaf: FallingPiece,
    private val owner: ParticleDrawable,
    private val subOp: Int,
): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (subOp) {
            0 -> {
                // removed = true makes cancelAnimations stop only the rotation and sway animators,
                // leaving the position animator untouched.
                leaf.cancelAnimations(removed = true)
                owner.particles.let {
                    it.remove(leaf)
                    if (it.isEmpty()) {
                        owner.jumpToCurrentState()
                    }
                }
            }
            else -> {
                leaf.cancelAnimations(removed = true)
                owner.particles.let {
                    it.remove(leaf)
                    if (it.isEmpty()) {
                        owner.jumpToCurrentState()
                    }
                }
            }
        }

    }
    /**
     * A cancelled Animator also reports onAnimationEnd afterwards, so removal still happens
     * through that callback.
     */
    override fun onAnimationCancel(animation: Animator) {
        when (subOp) {
            0 -> {
                super.onAnimationEnd(animation)
            }
            else -> {
                super.onAnimationEnd(animation)
            }
        }

    }
}
