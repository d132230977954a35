package app.notes2

import app.geo.ClientId
import app.geo.NoteId
import java.util.Locale

/**
 * One note's OCR row as the note details read it: the request that made it, the content image it
 * was made from, and the recognised text.
 */
data class SelectNoteOcr(
  val requestUuid: ClientId?,
  val contentImageUuid: NoteId,
  val text: String,
  val language: Locale?,
  val confidence: Float?,
)
