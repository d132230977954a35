/*
 * Holds a named group with its frame, optional color and notes. The notes sit in a SortedSet, so
 * iterating them follows PptxNote ordering. Groups sort by geometric group index, then uuid, then
 * name.
 */
package app.board.export

import app.board.layout.Bounds
import app.content.ParcelableUuid2
import java.util.SortedSet

data class PptxGroup(
    val name: String,
    val uuid: ParcelableUuid2,
    val geometricGroupIndex: Int,
    val notes: SortedSet<PptxNote>,
    val frame: Bounds,
    val color: Int?
) : Comparable<PptxGroup> {

  override fun compareTo(other: PptxGroup): Int {
    val c0 = geometricGroupIndex.compareTo(other.geometricGroupIndex)
    if (c0 != 0) return c0
    val c1 = uuid.compareTo(other.uuid)
    if (c1 != 0) return c1
    return name.compareTo(other.name)
  }

  override fun toString(): String =
      ("Group(name=$name, " +
          "uuid=$uuid, " +
          "geometricGroupIndex=$geometricGroupIndex, " +
          "notes=$notes, " +
          "frame=$frame, " +
          "color=$color)")
}
