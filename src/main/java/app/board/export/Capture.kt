/*
 * Describes one capture; captures are ordered by capture date.
 */
package app.board.export

import android.util.Size
import app.geo.FolderId
import java.time.Instant

data class Capture(
  val uuid: FolderId,
  val captureDate: Instant,
  val orientation: Int,
  val imageSize: Size?
) : Comparable<Capture> {

  /**
   * Captures with equal dates fall back to uuid order, so the ordering stays total.
   */
  override fun compareTo(other: Capture): Int =
    compareValues(captureDate, other.captureDate)
      .takeIf { it != 0 }
      ?: compareValues(uuid, other.uuid)
}
