package app.notes2

import app.geo.FolderId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode

/**
 * One note's row for the note details screen; the note's own size comes as noteWidth and
 * noteHeight.
 */
data class SelectNoteDetails(
  val noteUuid: SyncId,
  val groupIndex: Int,
  val centerX: Float,
  val centerY: Float,
  val noteWidth: Float,
  val noteHeight: Float,
  val sizeClass: SizeClass,
  val layoutIndex: Int,
  val layoutZOrder: Int,
  val layoutRotation: Float,
  val isDigitalNote: Boolean,
  val backgroundColor: Int?,
  val contentImageUuid: NoteId,
  val enhancementMethod: DetectMode,
  val userText: String?,
  val captureUuid: FolderId?,
  val engineUuid: String?,
  val userProvidedText: String?,
)
