package model

import app.geo.SyncId as NoteUuid
import app.geo.SyncId
import app.note.NoteTexts
import app.notes2.SelectNotesForBoard

/** A board's notes as stored, the notes whose text is being recognized now, and each note's texts. */
data class BoardNotes(
    val notes: List<SelectNotesForBoard>,
    val recognizing: Set<NoteUuid>,
    val texts: Map<SyncId, NoteTexts>,
)
