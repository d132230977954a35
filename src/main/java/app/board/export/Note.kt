/*
 * Holds one note; notes are ordered by layout index, then group name, then content image id.
 */
package app.board.export

import app.geo.NoteId
import app.geo.NoteSize

data class Note(
  val contentImageUuid: NoteId,
  val groupName: String?,
  val text: String?,
  val layoutIndex: Int,
  val rotation: Float,
  val noteSize: NoteSize
) : Comparable<Note> {

  /**
   * compareValues ranks a null group name below any non-null name.
   */
  override fun compareTo(other: Note): Int =
    compareValues(this.layoutIndex, other.layoutIndex)
      .takeIf { it != 0 }
      ?: compareValues(this.groupName, other.groupName)
      .takeIf { it != 0 }
      ?: compareValues(this.contentImageUuid, other.contentImageUuid)

}
