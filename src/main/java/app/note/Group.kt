/*
 * Describes one board group with its size, position, layout, colour and notes; a secondary
 * constructor also builds it from an app.notes2.Group.
 */
package app.note

import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId

data class Group(
    val uuid: ParcelableUuid2,
    val boardUuid: ItemId,
    val name: String?,
    val width: Int,
    val height: Int,
    val positionX: Float,
    val positionY: Float,
    val layoutType: BoardGridMode,
    val color: Int?,
    val notes: List<SingleNote>,
    val titleNoteImage: NoteId?
) {
    /**
     * Copies nine values from the given group in primary-constructor order; notes and
     * titleNoteImage come from the caller.
     */
    constructor(group: app.notes2.Group, notes: List<SingleNote>, titleNoteImage: NoteId?) : this(
        group.uuid,
        group.boardUuid,
        group.name,
        group.width,
        group.height,
        group.positionX,
        group.positionY,
        group.layoutType,
        group.color,
        notes,
        titleNoteImage
    )
}
