/*
 * Holds one note row for a board: identity, group placement, geometry, layout order and rotation,
 * image and colour, enhancement method, favourite flag and text fields.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.SyncId
import app.geo.NoteId
import app.geo.SizeClass
import app.note.DetectMode

/**
 * Fields match SelectNotesForGroup by name and type, yet instances of the two never compare equal,
 * because generated data class equality requires the same class.
 */
data class SelectNotesForBoard (
  val uuid: SyncId,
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
  val contentImageUuid: NoteId,
  val backgroundColor: Int?,
  val enhancementMethod: DetectMode,
  val groupUuid: ParcelableUuid2,
  val isFavorite: Boolean,
  val userProvidedText: String?,
  val detectedText: String?,
  val ocrContentImageUuid: NoteId?,
  val digitalText: String?,
  val ocrRunsCnt: Int?
)
