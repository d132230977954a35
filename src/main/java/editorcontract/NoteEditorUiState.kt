package editorcontract

import app.geo.SyncId

/**
 * What the note editor shows of its history: the note being edited (null for a new note), whether
 * anything was recorded after the starting state, and the current and starting note colours.
 */
data class NoteEditorUiState(
    val noteUuid: SyncId?,
    val hasHistory: Boolean,
    val currentColor: Int,
    val initialColor: Int,
)
