/*
 * Applies each emitted notes-with-filter snapshot to the picker screen. It replaces the adapter's
 * items, shows the see-all button only when any notes exist, and picks an empty-state message from
 * the counts. Every emission after the first fades the empty-state view. Each emission then
 * suspends for at least half a second, which throttles the flow being collected.
 */
package app.board3

import android.view.View
import androidx.transition.Fade
import androidx.transition.TransitionManager
import app.transition.awaitTransition
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerFragment
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withTimeout

class FavoriteNotesCollector(
    private val fragment: NoteWidgetFavoritesPickerFragment,
    private val adapter: FavoriteNotesAdapter
) : FlowCollector<NotesWithFilter> {

    private var index = 0
    override suspend fun emit(value: NotesWithFilter) {
        // index counts emissions; the check throws once the Int count wraps negative after
        // Int.MAX_VALUE emissions.
        val currentIndex = index++
        if (currentIndex < 0) {
            throw ArithmeticException("Index overflow has happened")
        }
        // Only animate updates after the first one
        val transitionJob = if (currentIndex > 0) {
            val fade = Fade()
            fade.addTarget(fragment.binding.emptyState)
            val job = fade.awaitTransition()
            TransitionManager.beginDelayedTransition(fragment.binding.coordinator, fade)
            job
        } else {
            null
        }
        if (currentIndex > 0) adapter.setItems(value.matchingNotes) else adapter.setItems(value.matchingNotes, null)
        fragment.binding.actionSeeAllNotes.visibility = if (value.hasNotes) View.VISIBLE else View.GONE
        // Favorites exist but none match, so the message names the filter; no favorites but some
        // notes gives the no-favorites text; otherwise there are no notes at all.
        fragment.binding.emptyState.text = if (value.favoriteNotesCount > 0) {
            fragment.getString(R.string.noteWidget_noMatchingNotes_text, value.filter)
        } else if (value.hasNotes) {
            fragment.getText(R.string.noteWidget_noFavoriteNotes_text)
        } else {
            fragment.getText(R.string.noteWidget_noNotes_text)
        }
        fragment.binding.emptyState.visibility = if (value.matchingNotes.isEmpty()) View.VISIBLE else View.GONE

        val l = 500.milliseconds // Pause for half a second
        delay(l)
        // Waits for the fade to finish for at most another 500 ms; withTimeout throws
        // TimeoutCancellationException if it is still running.
        withTimeout(l) { transitionJob?.join() }
    }
}
