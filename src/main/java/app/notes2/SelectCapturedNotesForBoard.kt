/*
 * One six-column result row; CapturedNoteMapper builds a CapturedNote from the same fields except
 * captureUuid, the only nullable one.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.Quadrilateral
import app.geo.SyncId

data class SelectCapturedNotesForBoard(
	val uuid: SyncId,
	val captureUuid: FolderId?,
	val noteCorners: Quadrilateral,
	val engineUuid: String,
	val hasEdits: Boolean,
	val groupUuid: ParcelableUuid2,
)
