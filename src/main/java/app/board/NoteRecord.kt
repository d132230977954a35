/*
 * Holds one note's export fields: its id, its index in the group, an optional color, its size
 * class, its content image id, a digital-text flag and optional text. toString prints it as
 * Note(...).
 */
package app.board

import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId

data class NoteRecord(
    val uuid: SyncId,
    val groupIndex: Int,
    val color: Int?,
    val size: SizeClass,
    val contentUuid: NoteId,
    val hasDigitalText: Boolean,
    val text: String?
) {
    override fun toString(): String =
        "Note(uuid=$uuid, groupIndex=$groupIndex, color=$color, size=$size, contentUuid=$contentUuid, " +
            "hasDigitalText=$hasDigitalText, text=$text)"
}
