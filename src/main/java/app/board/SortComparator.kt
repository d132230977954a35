/*
 * Compares NoteRecords in mode 0 and Notes in any other mode; a value of the other type throws
 * ClassCastException.
 */
package app.board

import app.note.Note

internal class SortComparator(private val mode: Int) : Comparator<Any> {
    override fun compare(p0: Any, p1: Any): Int {
        return when (mode) {
            0 -> {
                p0 as NoteRecord
                p1 as NoteRecord
                (!p0.text.isNullOrEmpty()).compareTo(!p1.text.isNullOrEmpty()).takeIf { it != 0 }?.let { return it }
                p0.groupIndex.compareTo(p1.groupIndex).takeIf { it != 0 }?.let { return it }
                return p0.uuid.compareTo(p1.uuid)
            }
            else -> {
                p0 as Note
                p1 as Note
                compareValues(p0.groupIndex, p1.groupIndex)
            }
        }
    }
}
