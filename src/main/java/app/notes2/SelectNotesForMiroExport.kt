/*
 * Holds one note row for the Miro export: the note id and its optional text, colour and alignment
 * fields.
 */
package app.notes2

import app.geo.NoteId
import app.geo.TextAlignment

data class SelectNotesForMiroExport(
    val uuid: NoteId,
    val userProvidedText: String?,
    val originalBackgroundColor: Int?,
    val editedBackgroundColor: Int?,
    val textAlignment: TextAlignment?,
    val digitalText: String?,
    val detectedText: String?,
)
