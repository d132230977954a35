/*
 * Provides tie-breaking orderings. Kind 0 defers to a wrapped SortComparator and orders its ties
 * by the centre x of OverlayController frames, which splits notes that kind 4 puts in the same
 * row. Other kinds order MaterialButtons of a toggle group by checked state, then pressed state,
 * then child index.
 */
package app.board.layout

import app.callback.ComparatorUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import java.util.Comparator

class TieBreakComparator(@JvmField val kind: Int, @JvmField val target: Any?) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            0 -> {
                val ord = (target as SortComparator).compare(a, b)
                return if (ord == 0) {
                    ComparatorUtils.compareNullable(
                        ViewGeometry.centerX((a as OverlayController).frame),
                        ViewGeometry.centerX((b as OverlayController).frame),
                    )
                } else {
                    ord
                }
            }
            else -> {
                val btn = a as MaterialButton
                val other = b as MaterialButton
                val group = target as MaterialButtonToggleGroup
                // Boolean ordering puts false before true, so unchecked buttons sort ahead of
                // checked ones.
                var ord = btn.isChecked.compareTo(other.isChecked)
                if (ord == 0) {
                    ord = btn.isPressed.compareTo(other.isPressed)
                    if (ord == 0) {
                        // When both flags match, the buttons' position in the group decides.
                        ord = group.indexOfChild(btn).compareTo(group.indexOfChild(other))
                    }
                }
                return ord
            }
        }
    }
}
