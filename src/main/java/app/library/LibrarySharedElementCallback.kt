/*
 * Maps the selected note's uuid string, used as the transition name, to the image view of the list
 * row tagged with the target board's uuid.
 */
package app.library

import android.view.View
import androidx.core.app.SharedElementCallback
import app.navigation2.NoteDetailsTarget
import com.quaranix.postit.feature.library.LibraryFragment

class LibrarySharedElementCallback(
    val boardHolder: NoteDetailsTarget,
    val fragment: LibraryFragment
) : SharedElementCallback() {
    override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
        val itemId = boardHolder.selectedNoteUuid
        val recyclerView = fragment.binding.recyclerView
        val boardView = recyclerView.findViewWithTag<View>(boardHolder.target.arguments.boardUuid)
        val imageView = boardView?.let {
            val holder = recyclerView.findContainingViewHolder(it)
            (holder as GrowingImageViewHolder).image
        }
        // When that row is not in the list, nothing is mapped. The name is added at most once.
        if (imageView != null) {
            val key = itemId.toString()
            if (!names.contains(key)) names.add(key)
            sharedElements[key] = imageView
        }
    }
}
