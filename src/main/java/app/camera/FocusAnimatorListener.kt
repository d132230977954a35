/*
 * When the focus indicator's animation ends fully opaque, the same animator is reused to fade it
 * to transparent after a 500 ms delay.
 */
package app.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/** Ends the focus indicator's blink: once shown, it fades out again. */
internal class FocusAnimatorListener(private val focusView: FocusIndicatorView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (focusView.focusAlpha == 1f) {
            (animation as ObjectAnimator).apply {
                // Removing the listeners stops this callback from running again when the fade
                // itself ends.
                removeAllListeners()
                startDelay = 500
                setFloatValues(0f)
                start()
            }
        }
    }
}
