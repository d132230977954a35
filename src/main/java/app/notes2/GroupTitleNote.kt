/*
 * Carries a note's group, engine, size, corners, colour, content image, enhancement mode and text
 * as immutable values, with equals and copy from the data class; five fields may be null.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.note.DetectMode

data class GroupTitleNote(
	val groupUuid: ParcelableUuid2,
	val engineUuid: String?,
	val width: Float,
	val height: Float,
	val sizeClass: SizeClass,
	val noteCorners: Quadrilateral,
	val isDigitalNote: Boolean,
	val backgroundColor: Int?,
	val contentImageUuid: NoteId,
	val enhancementMethod: DetectMode,
	val userText: String?,
	val captureUuid: FolderId?,
	val userProvidedText: String?,
)
