/*
 * Navigation result for a note details destination, naming the selected note by its SyncId. equals
 * and hashCode combine the destination with selectedNoteUuid. The same destination with a
 * different selected note is therefore a different target.
 */
package app.navigation2

import app.geo.SyncId
import app.navigation.NavTarget

class NoteDetailsTarget(val target: NoteDetailsDestination, val selectedNoteUuid: SyncId) : NavTarget() {
  override fun destination(): Destination = target

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NoteDetailsTarget) return false

    if (target != other.target) return false
    if (selectedNoteUuid != other.selectedNoteUuid) return false

    return true
  }

  override fun hashCode(): Int {
    var result = target.hashCode()
    result = 31 * result + selectedNoteUuid.hashCode()
    return result
  }

  override fun toString(): String =
    "NoteDetails(target=$target, selectedNoteUuid=$selectedNoteUuid)"
}
