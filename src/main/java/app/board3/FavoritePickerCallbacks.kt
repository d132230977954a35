package app.board3

import androidx.activity.result.ActivityResultCallback
import app.navigation.CloseAction
import app.navigation.NotePicked
import app.navigation.Skipped
import app.ui3.FilterCallbacks
import app.util.finishWithResult
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment

class FavoritePickerCallbacks(private val fragment: NoteWidgetFavoritesPickerFragment) :
    FilterCallbacks, ActivityResultCallback<CloseAction> {
    /**
     * A picked note closes the picker with it; a skip leaves the picker open.
     */
    override fun onActivityResult(result: CloseAction) {
        when (result) {
            is NotePicked -> {
                fragment.finishWithResult(result)
            }
            Skipped -> {}
        }
    }

    override fun onClearFilter() {
        // A null filter shows all favorites again.
        fragment.vModel.setFilter(null)
    }
}
