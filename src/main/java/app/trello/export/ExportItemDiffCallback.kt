package app.trello.export

import notedetails.NoteDetailsNote
import app.trello.export2.ExportSummary
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.melsanor.apputils.recyclerview.ListDiffCallback

/**
 * The variant decides which item type both lists hold: 0 means ExportSummary and anything else
 * means NoteDetailsNote. A mismatch fails at the cast.
 */
internal class ExportItemDiffCallback(
    list: List<Any>,
    list1: List<Any>,
    private val variant: Int
) : ListDiffCallback(list, list1) {

    override fun payloadFor(o: Any, o1: Any): Any? {
        return when (variant) {
            // Variant 1 always asks for a full rebind instead of a partial change payload.
            1 -> BaseRecyclerAdapter.PAYLOAD_REBIND
            else -> super.payloadFor(o, o1)
        }
    }

    /**
     * Items are the same entry when their uuid matches; full equality then decides whether the
     * contents changed.
     */
    override fun itemMatch(o: Any, o1: Any): Boolean {
        return when (variant) {
            0 -> {
                (o as ExportSummary).uuid == (o1 as ExportSummary).uuid
            }
            else -> {
                (o as NoteDetailsNote).uuid == (o1 as NoteDetailsNote).uuid
            }
        }
    }

    override fun contentsMatch(o: Any, o1: Any): Boolean {
        return when (variant) {
            0 -> {
                (o as ExportSummary) == (o1 as ExportSummary)
            }
            else -> (o as NoteDetailsNote) == (o1 as NoteDetailsNote)
        }
    }
}
