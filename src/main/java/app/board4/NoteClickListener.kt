package app.board4

import app.geo.SyncId

/** Hears a tap on a note of the board, by the note's id. */
interface NoteClickListener {
    fun onNoteClicked(noteUuid: SyncId)
}
