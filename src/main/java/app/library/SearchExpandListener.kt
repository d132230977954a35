/*
 * Switches the owning fragment's search back callback on when the search action view expands and
 * off when it collapses, picking the fragment type by kind.
 */
package app.library

import android.view.MenuItem
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment

/**
 * Menu item expand/collapse listener for search mode.
 * Enables back gesture interception while the search field is open.
 */
class SearchExpandListener(
    val fragment: BaseFragment,
    val kind: Int
) : MenuItem.OnActionExpandListener {
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // kind 0 means the library fragment, and any other value means the favorites picker; a
        // mismatched fragment makes the cast throw.
        when (this.kind) {
            0 -> (this.fragment as LibraryFragment).searchBackCallback.isEnabled = false
            else -> (this.fragment as NoteWidgetFavoritesPickerFragment).searchBackCallback.isEnabled = false
        }
        // Returning true lets the menu item collapse.
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        when (this.kind) {
            0 -> { (this.fragment as LibraryFragment).searchBackCallback.isEnabled = true; return true }
            else -> { (this.fragment as NoteWidgetFavoritesPickerFragment).searchBackCallback.isEnabled = true; return true }
        }
    }
}
