package app.board.export

import app.geo.FolderId
import java.time.Instant

/**
 * Same ordering as PptxCapture, by date then uuid, so keys sort like their captures.
 */
data class CaptureKey(
    val uuid: FolderId,
    val captureDate: Instant
) : Comparable<CaptureKey> {

  override fun compareTo(other: CaptureKey): Int {
    val c0 = captureDate.compareTo(other.captureDate)
    return if (c0 != 0) c0
    else uuid.compareTo(other.uuid)
  }

  override fun toString(): String =
      "Capture(uuid=$uuid, captureDate=$captureDate)"
}
