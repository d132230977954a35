/*
 * Holds one note layout row in a group, with ids, position, size, ordering, rotation and an
 * optional background color; equality compares every field.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId

data class SelectNoteLayoutsForGroup(
	val uuid: SyncId,
	val contentImageUuid: NoteId,
	val engineUuid: String?,
	val groupIndex: Int,
	val centerX: Float,
	val centerY: Float,
	val width: Float,
	val height: Float,
	val sizeClass: SizeClass,
	val layoutIndex: Int,
	val layoutZOrder: Int,
	val layoutRotation: Float,
	val groupUuid: ParcelableUuid2,
	val backgroundColor: Int?
)
