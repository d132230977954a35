/*
 * Holds one twelve-column result row in which only groupUuid is non-null, so code reading note,
 * colour, alignment or text fields must handle null in each.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TextAlignment

data class SelectNotesForMiroExportReview(
	val noteUuid: SyncId?,
	val groupIndex: Int?,
	val sizeClass: SizeClass?,
	val contentImageUuid: NoteId?,
	val userProvidedText: String?,
	val originalBackgroundColor: Int?,
	val editedBackgroundColor: Int?,
	val textAlignment: TextAlignment?,
	val digitalText: String?,
	val detectedText: String?,
	val groupUuid: ParcelableUuid2,
	val groupName: String?,
)
