package app.board.layout

import app.board.NoteRecord
import app.callback.ComparatorUtils
import app.export3.ChangeSource
import app.labels.LabeledItem
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.util.Comparator

/**
 * These comparators get their context from target, whose type depends on kind. A wrong pairing
 * fails with ClassCastException.
 */
class TieBreakComparator(@JvmField val kind: Int, @JvmField val target: Any?) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            0 -> {
                val ord = (target as SortComparator).compare(a, b)
                // Ties under the wrapped comparator fall back to the horizontal centre of the
                // frames.
                return if (ord == 0) {
                    ComparatorUtils.compareNullable(
                        h4_2.u((a as OverlayController).frame),
                        h4_2.u((b as OverlayController).frame),
                    )
                } else {
                    ord
                }
            }
            1 -> {
                val fn = target as Function1<Any?, Any>
                val sa = fn.invoke(a as LabeledItem).toString()
                return ComparatorUtils.compareNullable(sa, fn.invoke(b as LabeledItem).toString())
            }
            2 -> {
                val src = target as ChangeSource
                val ra = a as NoteRecord
                // Records without a recorded order fall back to their uuid's hashCode, so ties
                // between those are arbitrary but stable.
                val ta = src.recordedOrder[ra.uuid] ?: ra.uuid.value.hashCode()
                val rb = b as NoteRecord
                val tb = src.recordedOrder[rb.uuid] ?: rb.uuid.value.hashCode()
                return ComparatorUtils.compareNullable(ta, tb)
            }
            else -> {
                val btn = a as MaterialButton
                val other = b as MaterialButton
                val group = target as MaterialButtonToggleGroup
                // Ties go first to pressed state, then to child position in the group.
                var ord = btn.B.compareTo(other.B)
                if (ord == 0) {
                    ord = btn.isPressed.compareTo(other.isPressed)
                    if (ord == 0) {
                        ord = group.indexOfChild(btn).compareTo(group.indexOfChild(other))
                    }
                }
                return ord
            }
        }
    }
}
