/*
 * Navigation result that points at a BoardDestination and carries display details: content mode, a
 * single-note flag, session time, a duplication flag and a board rectangle. destination() returns
 * the wrapped BoardDestination. equals, hashCode and toString cover all six properties.
 */
package app.navigation2

import android.graphics.RectF
import app.navigation.ContentMode
import app.navigation.NavTarget
import kotlin.time.Duration

class BoardTarget(
  val target: BoardDestination,
  val contentMode: ContentMode?,
  val isSingleNote: Boolean,
  val sessionTime: Duration = Duration.ZERO,
  val isDuplicated: Boolean = false,
) : NavTarget() {
  /**
   * Not a constructor parameter, so every instance starts with an empty RectF that callers fill in
   * later. It is mutable and part of equals and hashCode, so changing it alters the target's hash.
   */
  val boardRect: RectF = RectF()

  override fun destination(): Destination = target

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BoardTarget) return false

    if (target != other.target) return false
    if (contentMode != other.contentMode) return false
    if (isSingleNote != other.isSingleNote) return false
    if (boardRect != other.boardRect) return false
    if (sessionTime != other.sessionTime) return false
    if (isDuplicated != other.isDuplicated) return false

    return true
  }

  override fun hashCode(): Int {
    var result = target.hashCode()
    // A null contentMode adds 0. Each step multiplies the running hash by 31 before adding the
    // next field.
    result = 31 * result + (contentMode?.hashCode() ?: 0)
    result = 31 * result + isSingleNote.hashCode()
    result = 31 * result + boardRect.hashCode()
    result = 31 * result + sessionTime.hashCode()
    result = 31 * result + isDuplicated.hashCode()
    return result
  }

  override fun toString(): String =
    "Board(target=$target, contentMode=$contentMode, isSingleNote=$isSingleNote, boardRect=$boardRect, sessionTime=$sessionTime, isDuplicated=$isDuplicated)"
}
