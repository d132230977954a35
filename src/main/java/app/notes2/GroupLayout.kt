package app.notes2

import app.content.ParcelableUuid2

data class GroupLayout(
    val uuid: ParcelableUuid2,
    val name: String?,
    val positionX: Float,
    val positionY: Float,
    val width: Int,
    val height: Int,
) {
    // The text form carries the name of the query that produces this row.
    override fun toString(): String =
        "SelectGroupsForTrelloExport(uuid=$uuid, name=$name, positionX=$positionX, positionY=$positionY, width=$width, height=$height)"
}
