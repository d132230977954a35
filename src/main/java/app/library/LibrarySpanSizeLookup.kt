package app.library

import androidx.recyclerview.widget.GridLayoutManager
import com.quaranix.postit.feature.library.LibraryFragment

/**
 * Specifies how much horizontal space a RecyclerView Item should take up.
 */
class LibrarySpanSizeLookup(private val fragment: LibraryFragment) : GridLayoutManager.SpanSizeLookup() {

    /**
     * The first item spans every column, e.g. 3 of 3; all other items take one column.
     */
    override fun getSpanSize(position: Int): Int =
            if (position == 0) (fragment.binding.recyclerView.layoutManager as GridLayoutManager).spanCount else 1
}
