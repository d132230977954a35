// Variants 0, 1 and 3 of AnimationCallbacks (capture, crop view and progress animations), waiting on
// their callers' parts; variant 2 (note details' retry button) is in AnimationCallbacks. Move them back
// into AnimationCallbacks once they compile.
package app.ui2

import android.animation.Animator
import androidx.constraintlayout.widget.ConstraintLayout
import app.content.resumeIfActive
import app.coroutines.Callback2
import app.progress.AnimatorHost
import app.progress.AnimatorState
import app.transition.TransitionHelper
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.captureview.CaptureImageView

/**
 * Each listener method switches on variant to decide what first and second hold and which cast
 * applies; a mismatched pairing fails with ClassCastException when the callback fires.
 */
class AnimationCallbacksRest(
    val first: Any?,
    val variant: Int,
    val second: Any?
) : Animator.AnimatorListener {

    /**
     * Builds variant 3 with state as first and host as second, the arrangement onAnimationRepeat
     * and onAnimationStart cast back.
     */
    constructor(host: AnimatorHost, state: AnimatorState) : this(state, 3, host)

    private fun onPlaybackPause(animator: Animator) {
    }

    private fun onPlaybackResume(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
        when (variant) {
            0 -> resumeIfActive(second as Callback2, Unit)
            // A null clipBounds removes the clip rectangle, so the whole image draws again.
            1 -> (second as CaptureImageView).clipBounds = null
            else -> {}
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        when (variant) {
            0 -> resumeIfActive(first as Callback2, Unit)
            1 -> (first as CaptureImageView).clipBounds = null
            2 -> {
                // The transition is begun before the text and width change, so those changes fall
                // within it.
                TransitionHelper.beginDelayedTransition(first as ConstraintLayout, null)
                val button = second as MaterialButton
                button.text = null
                val layoutParams = button.layoutParams
                layoutParams.width = button.resources.getDimensionPixelSize(R.dimen.notedetails_retry_ocr_btn_width)
                // Assigning layoutParams back makes the button request a new layout; changing
                // width on the same object alone would not.
                button.layoutParams = layoutParams
            }
            else -> {}
        }
    }

    override fun onAnimationRepeat(animator: Animator) {
        when (variant) {
            0, 1, 2 -> {}
            else -> {
                val host = second as AnimatorHost
                val state = first as AnimatorState
                // advance runs with 1f before the copies below, so the previous trims and rotation
                // take the values state holds after it.
                host.advance(1f, state, true)
                state.previousStartTrim = state.startTrim
                state.previousEndTrim = state.endTrim
                state.previousRotation = state.rotation
                // The index wraps: with four colors, 3 becomes (3 + 1) % 4 = 0; an empty colors
                // list makes % throw ArithmeticException.
                state.setColorIndex((state.colorIndex + 1) % state.colors.size)

                // A pending finish restarts the animator for one more cycle.
                if (host.clipPending) {
                    host.clipPending = false;
                    animator.cancel();
                    // Duration is set between cancel and start, so the extra cycle runs 1332 ms.
                    animator.setDuration(1332L);
                    animator.start();
                } else {
                    host.accumulatedRotation += 1f;
                }
            }
        }
    }

    override fun onAnimationStart(animator: Animator) {
        when (variant) {
            0, 1, 2 -> {}
            else -> (second as AnimatorHost).accumulatedRotation = 0f
        }
    }
}
