/*
 * Holds a named group whose notes must arrive sorted; groups are ordered by geometric index, then
 * uuid, then name.
 */
package app.board.export

import app.content.ParcelableUuid2

data class Group(
  val name: String,
  val uuid: ParcelableUuid2,
  val geometricGroupIndex: Int,
  val notes: List<Note>
) : Comparable<Group> {

  init {
    var previousNote: Note? = null
    for (note in notes) {
      // Only a strictly greater predecessor fails, so equal neighbours and an empty list both
      // pass.
      if ((previousNote != null) && (previousNote > note)) {
        throw IllegalArgumentException("Notes must be sorted")
      }
      previousNote = note
    }
  }

  override fun compareTo(other: Group): Int =
    compareValues(this.geometricGroupIndex, other.geometricGroupIndex)
      .takeIf { it != 0 }
      ?: compareValues(this.uuid, other.uuid)
      .takeIf { it != 0 }
      ?: compareValues(this.name, other.name)
}
