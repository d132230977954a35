/*
 * Holds a note's size, rotation, content image id and optional OCR run count.
 */
package app.notes2

import app.geo.NoteId
import app.geo.SyncId

data class OcrNotes(
  val uuid: NoteId,
  val width: Float,
  val height: Float,
  val contentImageUuid: SyncId,
  val layoutRotation: Float,
  val ocrRunsCnt: Int?,
)
