package app.notes2

import app.content.GroupUuid
import app.geo.ImageId
import app.geo.NoteId
import app.geo.SizeClass
import app.note.DetectMode

/**
 * Same columns as SelectNotesForBoard, for notes selected by group.
 */
data class SelectNotesForGroup (
  val uuid: NoteId,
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
  val contentImageUuid: ImageId,
  val backgroundColor: Int?,
  val enhancementMethod: DetectMode,
  val groupUuid: GroupUuid,
  val isFavorite: Boolean,
  val userProvidedText: String?,
  val detectedText: String?,
  val ocrContentImageUuid: ImageId?,
  val digitalText: String?,
  val ocrRunsCnt: Int?
)
