// Kinds 1 and 2 of the TieBreakComparator bag, waiting on classes still out of the build (labels,
// export change sources); move each branch back into TieBreakComparator once it compiles.
package app.board.layout

import app.board.NoteRecord
import app.callback.ComparatorUtils
import app.export3.ChangeSource
import app.labels.LabeledItem
import java.util.Comparator

/**
 * These comparators get their context from target, whose type depends on kind. A wrong pairing
 * fails with ClassCastException.
 */
class TieBreakComparatorRest(@JvmField val kind: Int, @JvmField val target: Any?) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            1 -> {
                val fn = target as Function1<Any?, Any>
                val sa = fn.invoke(a as LabeledItem).toString()
                return ComparatorUtils.compareNullable(sa, fn.invoke(b as LabeledItem).toString())
            }
            else -> {
                val src = target as ChangeSource
                val ra = a as NoteRecord
                // Records without a recorded order fall back to their uuid's hashCode, so ties
                // between those are arbitrary but stable.
                val ta = src.recordedOrder[ra.uuid] ?: ra.uuid.value.hashCode()
                val rb = b as NoteRecord
                val tb = src.recordedOrder[rb.uuid] ?: rb.uuid.value.hashCode()
                return ComparatorUtils.compareNullable(ta, tb)
            }
        }
    }
}
