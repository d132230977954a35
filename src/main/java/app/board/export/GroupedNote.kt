/*
 * Ties a note to its group through both a geometric and a plain group index and carries its
 * rotation. Notes sort by geometric index, then group index, then group name with null first, then
 * id.
 */
package app.board.export

import app.geo.NoteId

internal data class GroupedNote(
    val contentImageUuid: NoteId,
    val groupName: String?,
    val geometricGroupIndex: Int,
    val groupIndex: Int,
    val rotation: Float
) : Comparable<GroupedNote> {

  /**
   * Rotation is not compared, so two notes differing only in rotation compare as zero and a sorted
   * set keeps just one of them.
   */
  override fun compareTo(other: GroupedNote): Int {
    val c0 = geometricGroupIndex.compareTo(other.geometricGroupIndex)
    if (c0 != 0) return c0
    val c1 = groupIndex.compareTo(other.groupIndex)
    if (c1 != 0) return c1
    val c2 = compareValues(groupName, other.groupName)
    if (c2 != 0) return c2
    return contentImageUuid.compareTo(other.contentImageUuid)
  }

  override fun toString(): String =
      ("Note(contentImageUuid=$contentImageUuid, " +
          "groupName=$groupName, " +
          "geometricGroupIndex=$geometricGroupIndex, " +
          "groupIndex=$groupIndex, " +
          "rotation=$rotation)")
}
