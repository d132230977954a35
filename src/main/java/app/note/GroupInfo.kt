package app.note

import app.content.ParcelableUuid2
import app.geo.NoteId

/** A group of notes within a capture */
data class GroupInfo(
    val uuid: ParcelableUuid2,
    val noteCount: Int,
    val titleNoteContent: NoteId?
)
