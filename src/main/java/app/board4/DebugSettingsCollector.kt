/*
 * Keeps every note view's image-size label in step with the debug setting. When settings carry no
 * debug values it uses the defaults, and it touches the notes only when the flag changes.
 */
package app.board4

import com.quaranix.postit.feature.board.BoardView
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.flow.FlowCollector

class DebugSettingsCollector(val board: BoardView) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        val showNoteImageSize = (value.debug ?: Settings.Debug.default).showNoteImageSize
        if (board.focusedNoteEditing != showNoteImageSize) {
            board.focusedNoteEditing = showNoteImageSize
            for(note in board.noteViews.values) {
                (note as NoteView).setShowSizeLabel(board.focusedNoteEditing)
            }
        }
    }
}
