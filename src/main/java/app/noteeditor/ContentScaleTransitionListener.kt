/*
 * Relays the steps of a note editor transition to a NoteEditorFragment, with the integer type
 * choosing what happens. Type 0 positions the content scale mode button when the transition
 * starts. Any other type posts a delayed task when it starts. Type 1 also clears the fragment's
 * transitionsStarted flag and refreshes its UI when the transition ends or is cancelled.
 */
package app.noteeditor

import androidx.transition.Transition
import app.transition.SimpleTransitionListener
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import kotlinx.coroutines.launch

class ContentScaleTransitionListener(
    private val fragment: NoteEditorFragment,
    private val type: Int,
) : SimpleTransitionListener() {
    override fun onTransitionStart(transition: Transition) {
        when (type) {
            0 -> {
                // The fragment's view may already be gone by the time the transition starts, so
                // the button is only positioned while the view exists.
                if (fragment.view != null) {
                    fragment.positionScaleModeButton(fragment.binding.actionChangeContentScaleMode)
                }
            }

            else -> {
                // The delay is half of 300 ms, which is 150 ms. Nothing is posted when the view is
                // null.
                fragment.view?.postDelayed(androidx.activity.j_2(18, fragment), 300L / 2)
            }
        }
    }

    override fun onTransitionEnd(transition: Transition) {
        when (type) {
            1 -> {
                fragment.transitionsStarted = false

                fragment.viewCreatedScope.launch {
                    fragment.updateUi()
                }
            }

            else -> {
            }
        }
    }

    override fun onTransitionCancel(transition: Transition) {
        when (type) {
            // Cancelling a type 1 transition runs the same cleanup as ending it, so
            // transitionsStarted is cleared either way.
            1 -> onTransitionEnd(transition)
            else -> super.onTransitionCancel(transition)
        }
    }
}
