/*
 * Describes a captured image by pixel size, EXIF orientation and optional location. Captures sort
 * by capture date and then by uuid, the same order CaptureKey uses, so a capture and its key sort
 * alike.
 */
package app.board.export

import app.geo.FolderId
import java.time.Instant

data class PptxCapture(
    val uuid: FolderId,
    val captureDate: Instant,
    val height: Int,
    val width: Int,
    val exifOrientation: Int,
    val location: String?
) : Comparable<PptxCapture> {

  override fun compareTo(other: PptxCapture): Int {
    val c0 = captureDate.compareTo(other.captureDate)
    return if (c0 != 0) c0
    else uuid.compareTo(other.uuid)
  }

  override fun toString(): String =
      ("Capture(uuid=$uuid, " +
          "captureDate=$captureDate, " +
          "height=$height, " +
          "width=$width, " +
          "exifOrientation=$exifOrientation, " +
          "location=$location)")
}
