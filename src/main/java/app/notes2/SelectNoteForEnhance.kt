/*
 * Holds a capture id with its note detection result and an optional engine id.
 */
package app.notes2

import app.geo.FolderId

data class SelectNoteForEnhance(
  val engineUuid: String?,
  val captureUuid: FolderId,
  val noteDetectionResult: String,
)
