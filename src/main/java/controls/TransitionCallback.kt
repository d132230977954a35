package controls

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import com.quaranix.postit.common.ui.plusbutton.PlusButton

/**
 * Counts the plus button's running transitions (kind 1) in its savedHeight, so its pre-draw
 * listener follows them, and clips the icons once more when one ends.
 */
class TransitionCallback(private val kind: Int, private val button: PlusButton) : TransitionListenerAdapter() {
    override fun onTransitionStart(transition: Transition) {
        button.savedHeight++
    }

    override fun onTransitionEnd(transition: Transition) {
        button.savedHeight--
        button.updateIconClips()
    }
}
