/*
 * Holds a note's recognized text with its optional language, confidence, request id and run count.
 */
package app.notes2

import app.geo.ClientId
import app.geo.NoteId
import app.geo.SyncId
import java.util.Locale

data class NoteOcrInfo(
  val noteUuid: NoteId,
  val requestUuid: ClientId?,
  val contentImageUuid: SyncId,
  val text: String,
  val language: Locale?,
  val confidence: Float?,
  val ocrRunsCnt: Int?,
)
