package app.navigation

import app.geo.SyncId

/** What the single-note-group confirm dialog answered, for the note it was asked about. */
sealed class NoteAction {
    abstract val noteUuid: SyncId?
}
