/*
 * Listens for a transition's start and reveals the fragment's recycler view after half the given
 * duration. Integer division applies, so 601 ms gives 300 ms.
 */
package notedetails

import androidx.core.view.isInvisible
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment

class NoteDetailsTransitionListener(
    private val fragment: NoteDetailsFragment,
    private val durationMillis: Long,
) : TransitionListenerAdapter() {
    /**
     * With no view attached, nothing is posted and the recycler view's visibility is left as is.
     */
    override fun onTransitionStart(transition: Transition) {
        // Runs halfway through the transition
        fragment.view?.postDelayed(
           { fragment.binding.recyclerView.isInvisible = false },
            durationMillis / 2,
        )
    }
}
