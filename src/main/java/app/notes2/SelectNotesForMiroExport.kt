package app.notes2

import app.geo.Node_Id
import app.geo.TextAlignment

/**
 * Both colour fields are nullable, so either may be absent.
 */
data class SelectNotesForMiroExport(
    val uuid: Node_Id,
    val userProvidedText: String?,
    val originalBackgroundColor: Int?,
    val editedBackgroundColor: Int?,
    val textAlignment: TextAlignment?,
    val digitalText: String?,
    val detectedText: String?,
)
