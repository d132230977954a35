package app.notes2

import app.content.ParcelableUuid2
import app.geo.Quadrilateral
import app.geo.SyncId
import app.note.CapturedNote
import kotlin.jvm.functions.Function5

/**
 * Adapts a row of five columns into a CapturedNote, passing each value through unchanged.
 */
internal class CapturedNoteMapper : Function5<SyncId, Quadrilateral, String, Boolean, ParcelableUuid2, CapturedNote> {
	override fun invoke(uuid: SyncId, noteCorners: Quadrilateral, engineUuid: String, hasEdits: Boolean, groupUuid: ParcelableUuid2): CapturedNote {
		val row = CapturedNote(
			uuid = uuid,
			corners = noteCorners,
			engineUuid = engineUuid,
			hasEdits = hasEdits,
			groupUuid = groupUuid,
		)
		return row
	}
}
