/*
 * Holds one note row for Trello export, with its rotation and three optional text sources.
 */
package app.notes2

import app.geo.NoteId

data class SelectNotesForTrelloExport(
    val groupIndex: Int,
    val contentImageUuid: NoteId,
    val layoutRotation: Float,
    val userProvidedText: String?,
    val ocrText: String?,
    val digitalText: String?
)
