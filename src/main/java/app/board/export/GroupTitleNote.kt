/*
 * Identifies a group's title note and orders title notes by geometric group index, then group name
 * with null before any name, then note id.
 */
package app.board.export

import app.geo.NoteId

internal data class GroupTitleNote(
    val contentImageUuid: NoteId,
    val groupName: String?,
    val geometricGroupIndex: Int
) : Comparable<GroupTitleNote> {
  override fun compareTo(other: GroupTitleNote): Int {
    val c0 = geometricGroupIndex.compareTo(other.geometricGroupIndex)
    if (c0 != 0) return c0
    val c1 = compareValues(groupName, other.groupName)
    if (c1 != 0) return c1
    return contentImageUuid.compareTo(other.contentImageUuid)
  }

  override fun toString(): String = "GroupTitleNote(contentImageUuid=$contentImageUuid, groupName=$groupName, geometricGroupIndex=$geometricGroupIndex)"
}
