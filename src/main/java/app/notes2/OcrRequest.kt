/*
 * Holds one OCR request's id and timestamp, with its service and client strings.
 */
package app.notes2

import app.geo.ClientId
import java.time.Instant

data class OcrRequest(
  val uuid: ClientId,
  val timestamp: Instant,
  val service: String,
  val client: String,
)
