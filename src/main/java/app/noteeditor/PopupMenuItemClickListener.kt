/*
 * Forwards a popup menu click to the button's selection callback with the bound item and true.
 */
package app.noteeditor

import android.view.MenuItem
import com.quaranix.postit.feature.noteeditor.PopupButton

class PopupMenuItemClickListener(@JvmField val popupButton: PopupButton,
                                 @JvmField val target: INoteListItem): MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {

        val i = PopupButton.DEFAULT_INDEX
        popupButton.onItemSelected?.invoke(target, true)
        // Returning true tells the menu the click was handled.
        return true
    }
}
