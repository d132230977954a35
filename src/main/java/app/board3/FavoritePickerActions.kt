/*
 * One callable per picker action, chosen by type. 0 passes the picked note's SyncId to the
 * fragment's result callbacks, 1 passes Skipped, and any other value collapses the toolbar's
 * expanded action view.
 */
package app.board3

import app.geo.SyncId
import app.navigation.NotePicked
import app.navigation.Skipped
import app.fragment.resultCallbacks
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment

class FavoritePickerActions(
    private val fragment: NoteWidgetFavoritesPickerFragment,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                fragment.resultCallbacks(NotePicked(p1 as SyncId))
            }
            1 -> {
                fragment.resultCallbacks(Skipped)
            }
            else -> {
                fragment.binding.toolbar.collapseActionView()
            }
        }
    }
}
