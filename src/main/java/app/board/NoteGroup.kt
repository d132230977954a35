/*
 * Groups note records under a group id and an optional name; toString prints the record as
 * Group(...).
 */
package app.board

import app.content.ParcelableUuid2

data class NoteGroup(
    val uuid: ParcelableUuid2,
    val groupName: String?,
    val notes: List<NoteRecord>
) {
    override fun toString(): String = "Group(uuid=$uuid, groupName=$groupName, notes=$notes)"
}
