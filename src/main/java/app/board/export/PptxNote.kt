/*
 * Holds a note's id, group name, position within its group, frame and rotation. Notes sort by
 * groupIndex, then group name with null first, then id.
 */
package app.board.export

import app.board.layout.Bounds
import app.geo.NoteId

data class PptxNote(
    val contentImageUuid: NoteId,
    val groupName: String?,
    val groupIndex: Int,
    val frame: Bounds,
    val rotation: Float
) : Comparable<PptxNote> {

  /**
   * Frame and rotation are ignored, so notes alike in the other three fields collapse into one in
   * a sorted set.
   */
  override fun compareTo(other: PptxNote): Int {
    val c0 = groupIndex.compareTo(other.groupIndex)
    if (c0 != 0) return c0
    val c1 = compareValues(groupName, other.groupName)
    if (c1 != 0) return c1
    return contentImageUuid.compareTo(other.contentImageUuid)
  }


  override fun toString(): String =
      ("Note(contentImageUuid=$contentImageUuid, " +
          "groupName=$groupName, " +
          "groupIndex=$groupIndex, " +
          "frame=$frame, " +
          "rotation=$rotation)")
}
