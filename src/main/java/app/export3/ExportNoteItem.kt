/*
 * Wraps a note record as an export list item, matched by note UUID.
 */
package app.export3

import app.board.NoteRecord

class ExportNoteItem(val note: NoteRecord) : ExportListItem() {

    override fun isSameItem(other: ExportListItem): Boolean {
        return other is ExportNoteItem && other.note.uuid == note.uuid
    }
}
