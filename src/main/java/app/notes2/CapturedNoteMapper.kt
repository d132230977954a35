package app.notes2

import app.content.ParcelableUuid2
import app.geo.Quadrilateral
import app.geo.SyncId
import kotlin.jvm.functions.Function5

/**
 * Adapts a row of five columns into a CaptureNotesRow, passing each value through unchanged and
 * renaming uuid to noteUuid.
 */
internal class CapturedNoteMapper : Function5<SyncId, Quadrilateral, String, Boolean, ParcelableUuid2, CaptureNotesRow> {
	override fun invoke(uuid: SyncId, noteCorners: Quadrilateral, engineUuid: String, hasEdits: Boolean, groupUuid: ParcelableUuid2): CaptureNotesRow {
		val row = CaptureNotesRow(
			noteUuid = uuid,
			quad = noteCorners,
			engineUuid = engineUuid,
			hasEdits = hasEdits,
			groupUuid = groupUuid,
		)
		return row
	}
}
