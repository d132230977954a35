/*
 * Builds one of four row types from six untyped arguments, choosing the type by kind and casting
 * each argument by its position.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SyncId

class RowFactory2(private val kind:Int) {

	fun create(topLeft: Any?, topRight: Any?, bottomLeft: Any?, bottomRight: Any?, width: Any?, height: Any?): Any {
		// Any kind other than 0, 1 or 2, such as 3, builds OcrNotes.
		return when(kind) {
			// A null for a non-nullable slot such as bottomLeft makes the cast throw.
			0 -> GroupLayout(topLeft as ParcelableUuid2, topRight as String?, bottomLeft as Float, bottomRight as Float, width as Int, height as Int)
			1 ->
				SelectCapturedNotesForBoard(
					topLeft as SyncId,
					topRight as FolderId?,
					bottomLeft as Quadrilateral,
					bottomRight as String,
					width as Boolean,
					height as ParcelableUuid2
				)
			2 -> SelectNotesForTrelloExport(
				topLeft as Int,
				topRight as app.geo.NoteId,
				bottomLeft as Float,
				bottomRight as String?,
				width as String?,
				height as String?
			)
			else -> OcrNotes(topLeft as NoteId, topRight as Float, bottomLeft as Float, bottomRight as SyncId, width as Float, height as Int?)
		}
	}
}
