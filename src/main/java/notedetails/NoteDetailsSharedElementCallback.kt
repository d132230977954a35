/*
 * Maps the board's shared-element transition name onto the image of the selected note's row, so
 * the transition animates from that image.
 */
package notedetails

import android.view.View
import androidx.core.app.SharedElementCallback
import app.navigation.NoteDetailsInput
import app.fragment.requireArgs
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment

class NoteDetailsSharedElementCallback(
    private val fragment: NoteDetailsFragment,
) : SharedElementCallback() {
    override fun onMapSharedElements(names: List<String>, sharedElements: MutableMap<String, View>) {
        with(fragment) {
            // If the selected uuid has no adapter position, the map is left unchanged.
            noteAdapter
                .getPositionByUuid(selectedNoteUuid)
                ?.let {
                    // A row scrolled off screen has no bound view holder; the method then returns
                    // without mapping.
                    val previousNoteVH = binding.recyclerView.findViewHolderForAdapterPosition(it) as NoteItemViewHolder?
                        ?: return

                    // The key is built from the board uuid in the fragment's arguments.
                    val sharedElementName = getString(R.string.transition_name_for_board, requireArgs<NoteDetailsInput>().boardUuid)
                    sharedElements[sharedElementName] = previousNoteVH.image
                }
        }
    }
}
