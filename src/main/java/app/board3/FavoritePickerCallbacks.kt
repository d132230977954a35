/*
 * Connects the picker's search view and an activity result to the fragment. Every text change
 * updates the view model's filter, closing the search clears it, and only a NotePicked result is
 * forwarded to the fragment's result callbacks.
 */
package app.board3

import androidx.activity.result.ActivityResultCallback
import app.navigation.CloseAction
import app.navigation.NotePicked
import androidx.appcompat.widget.SearchView
import app.fragment.resultCallbacks
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment

class FavoritePickerCallbacks(private val fragment: NoteWidgetFavoritesPickerFragment) :
    SearchView.OnQueryTextListener, SearchView.OnCloseListener, ActivityResultCallback<CloseAction> {
    override fun onActivityResult(result: CloseAction) {
        when (result) {
            is NotePicked -> {
                fragment.resultCallbacks(result)
            }
            else -> {}
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        fragment.vModel.setFilter(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onClose(): Boolean {
        fragment.vModel.setFilter(null)
        // Returning false lets the SearchView run its default close behavior after the filter is
        // cleared.
        return false
    }
}
