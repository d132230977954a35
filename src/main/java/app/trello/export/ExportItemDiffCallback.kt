/*
 * Drives a RecyclerView list diff over export rows, reading every item as ExportSummary when
 * variant is 0 and as NoteDetailsNote otherwise. Rows are the same item when their uuids are
 * equal, and unchanged when the objects are equal. Variant 1 always asks for a full rebind
 * payload. Items must match the variant's type, or the casts throw.
 */
package app.trello.export

import notedetails.NoteDetailsNote
import app.trello.export2.ExportSummary
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.melsanor.apputils.recyclerview.ListDiffCallback

internal class ExportItemDiffCallback(
    oldList: List<Any>,
    newList: List<Any>,
    private val variant: Int
) : ListDiffCallback(oldList, newList) {

    /**
     * Every variant other than 1 uses the base class payload.
     */
    override fun payloadFor(oldItem: Any, newItem: Any): Any? {
        return when (variant) {
            1 -> BaseRecyclerAdapter.PAYLOAD_REBIND
            else -> super.payloadFor(oldItem, newItem)
        }
    }

    override fun itemMatch(oldItem: Any, newItem: Any): Boolean {
        return when (variant) {
            0 -> {
                (oldItem as ExportSummary).uuid == (newItem as ExportSummary).uuid
            }
            else -> {
                (oldItem as NoteDetailsNote).uuid == (newItem as NoteDetailsNote).uuid
            }
        }
    }

    override fun contentsMatch(oldItem: Any, newItem: Any): Boolean {
        return when (variant) {
            0 -> {
                (oldItem as ExportSummary) == (newItem as ExportSummary)
            }
            else -> (oldItem as NoteDetailsNote) == (newItem as NoteDetailsNote)
        }
    }
}
