/*
 * Navigation result for the note editor, pairing its NoteEditorDestination with the editor's
 * result as a ParcelableBase. equals, hashCode and toString are built from both fields. Two
 * targets for the same destination differ whenever their results are unequal.
 */
package app.navigation2

import app.navigation.NavTarget
import app.ui2.ParcelableBase

class NoteEditorTarget(val target: NoteEditorDestination, val noteEditorResult: ParcelableBase) : NavTarget() {
  override fun destination(): Destination = target

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NoteEditorTarget) return false

    if (target != other.target) return false
    if (noteEditorResult != other.noteEditorResult) return false

    return true
  }

  override fun hashCode(): Int {
    var result = target.hashCode()
    result = 31 * result + noteEditorResult.hashCode()
    return result
  }

  override fun toString(): String =
    "NoteEditor(target=$target, noteEditorResult=$noteEditorResult)"
}
