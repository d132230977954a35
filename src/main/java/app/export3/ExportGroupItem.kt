/*
 * Wraps a note group as an export list item, matched by UUID.
 */
package app.export3

import app.board.NoteGroup

class ExportGroupItem(val group: NoteGroup) : ExportListItem() {

    override fun isSameItem(other: ExportListItem): Boolean =
        other is ExportGroupItem && other.group.uuid == group.uuid

    /**
     * Skips notes with null or empty text.
     */
    val noteCount: Int = group.notes.count { !it.text.isNullOrEmpty() }
}
