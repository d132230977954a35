/*
 * Carries one row of the note export query: the note's uuid and nullable text, background colour
 * and alignment values.
 */
package app.notes2

import app.geo.SyncId
import app.geo.TextAlignment

data class NoteLucidExportRow(
    val uuid: SyncId,
    val userProvidedText: String?,
    val originalBackgroundColor: Int?,
    val editedBackgroundColor: Int?,
    val textAlignment: TextAlignment?,
    val digitalText: String?,
    val detectedText: String?,
) {
    /**
     * Uses the query's row name instead of the class name and lists every field.
     */
    override fun toString(): String =
        "SelectNotesForLucidExport(uuid=$uuid, userProvidedText=$userProvidedText, " +
            "originalBackgroundColor=$originalBackgroundColor, editedBackgroundColor=$editedBackgroundColor, " +
            "textAlignment=$textAlignment, digitalText=$digitalText, detectedText=$detectedText)"
}
