/*
 * Navigation result leading to a LibraryDestination together with a caller-supplied board
 * rectangle. Both fields take part in equals and hashCode. Because the RectF is mutable, changing
 * it after construction changes the hash.
 */
package app.navigation2

import android.graphics.RectF
import app.navigation.NavTarget

class LibraryTarget(val target: LibraryDestination, val boardRect: RectF) : NavTarget() {
  override fun destination(): Destination = target

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LibraryTarget) return false

    if (target != other.target) return false
    if (boardRect != other.boardRect) return false

    return true
  }

  override fun hashCode(): Int {
    var result = target.hashCode()
    result = 31 * result + boardRect.hashCode()
    return result
  }

  override fun toString(): String =
    "Library(target=$target, boardRect=$boardRect)"
}
