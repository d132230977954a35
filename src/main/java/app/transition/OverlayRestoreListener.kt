/*
 * When the animation ends, moves the view from the root's overlay back into its original parent
 * and restores full opacity.
 */
package app.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

class OverlayRestoreListener(
    private val root: ViewGroup,
    private val view: View,
    private val originalParent: ViewGroup?,
    private val originalIndex: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        root.overlay.remove(view)
        originalParent?.apply {
            // Caps the index at childCount, so if the parent now has 3 children, index 5 becomes
            // an append at 3.
            addView(view, originalIndex.coerceAtMost(childCount))
        }
        view.alpha = 1.0f
    }
}
