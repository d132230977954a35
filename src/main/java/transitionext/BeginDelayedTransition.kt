package transitionext

import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionManager

/**
 * Starts [transition] on [root] and makes the changes of [changes] in it: the scene's next frame
 * animates to what [changes] leaves.
 */
inline fun beginDelayedTransition(root: ViewGroup, transition: Transition, changes: () -> Unit) {
    TransitionManager.beginDelayedTransition(root, transition)
    changes()
}
