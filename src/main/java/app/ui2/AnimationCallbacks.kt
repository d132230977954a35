/*
 * Animator listener that acts only when an animation ends, and only for variant 2. Every other
 * variant and callback does nothing. For variant 2, first must be a ConstraintLayout and second a
 * MaterialButton, or the casts throw.
 */
package app.ui2

import android.animation.Animator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R

/**
 * Animator callbacks, by variant; variant 2 is note details' retry button (the other variants are in
 * AnimationCallbacksRest).
 */
class AnimationCallbacks(
    val first: Any?,
    val variant: Int,
    val second: Any?
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        when (variant) {
            2 -> {
                // Beginning the delayed transition before the edits makes the layout animate the
                // cleared text and the new width instead of jumping to them.
                TransitionManager.beginDelayedTransition(first as ConstraintLayout, null)
                val button = second as MaterialButton
                button.text = null
                val layoutParams = button.layoutParams
                layoutParams.width = button.resources.getDimensionPixelSize(R.dimen.notedetails_retry_ocr_btn_width)
                button.layoutParams = layoutParams
            }
            else -> {}
        }
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
