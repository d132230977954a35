/*
 * Wraps a favorite note's display fields in an immutable list item for a diffing adapter. Identity
 * is the uuid alone, while content equality compares every constructor field through the data
 * class equals.
 */
package app.board3

import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.note.FavoriteNote
import com.melsanor.apputils.recyclerview.DiffableItem

data class FavoriteNoteItem(
    val uuid: SyncId,
    val contentImageUuid: NoteId,
    val sizeClass: SizeClass,
    val rotation: Float,
    val text: String?,
    val boardName: String
) : DiffableItem<FavoriteNoteItem> {

    constructor(note: FavoriteNote) : this(
        uuid = note.uuid,
        contentImageUuid = note.contentImageUuid,
        sizeClass = note.sizeClass,
        rotation = note.rotation,
        text = note.text,
        boardName = note.boardName
    )

    /**
     * Two items are the same row when their uuids match, even if text or rotation changed;
     * hasSameContents then decides whether that row must be rebound.
     */
    override fun isSameItem(other: FavoriteNoteItem): Boolean = uuid == other.uuid

    override fun hasSameContents(other: FavoriteNoteItem): Boolean = equals(other)

    override fun toString(): String =
        "FavoriteNote(uuid=$uuid, contentImageUuid=$contentImageUuid, sizeClass=$sizeClass, rotation=$rotation, text=$text, boardName=$boardName)"
}
