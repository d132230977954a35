package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Listener of a child's fade-out (kind 2): a cancelled fade still takes the child out, so a
 * removed note or group never stays on the board half transparent.
 */
class AnimatorEndListener(
    private val parent: ViewGroup,
    private val kind: Int,
    private val child: View,
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        parent.removeView(child)
    }
}
