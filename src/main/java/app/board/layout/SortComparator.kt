/*
 * Provides one comparator whose kind picks the ordering. Kind 0 puts NoteGroup frames in reading
 * order by their centres. Kinds 1–3 order OverlayControllers by width. Kind 4 orders by a rounded
 * row index. Any other kind orders DetectedNotes by average side length. Each branch casts its
 * arguments, so a wrong element type fails with ClassCastException.
 */
package app.board.layout

import app.callback.ComparatorUtils
import app.layout.LayoutHelpers
import com.google.android.gms.internal.measurement.ViewGeometry
import kotlin.math.roundToInt
import app.imaging.DetectedNote
import app.shape.averageSideLength
import java.util.Comparator

class SortComparator(@JvmField val kind: Int) : Comparator<Any?> {

    /**
     * The layout argument is unused; this form always yields kind 4.
     */
    constructor(layout: BoardLayout) : this(4)

    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            0 -> {
                val ba = (a as NoteGroup).frame
                val bb = (b as NoteGroup).frame
                val xa = ViewGeometry.centerX(ba)
                val ya = ViewGeometry.centerY(ba)
                val xb = ViewGeometry.centerX(bb)
                val yb = ViewGeometry.centerY(bb)
                // Frames whose vertical centres fall in each other's band are ordered by x, otherwise by row.
                if (!(ya < bb.top)) {
                    if (!(yb > ViewGeometry.height(ba) + ba.top)) {
                        // A centre of b above a's top puts b first.
                        if (yb < ba.top) {
                            return 1
                        }
                        if (ya > ViewGeometry.height(bb) + bb.top) {
                            return 1
                        }
                        return xa.compareTo(xb)
                    }
                }
                // Reached when a's centre is above b's top or b's centre is below a's bottom, so a
                // comes first.
                return -1
            }
            1 -> return ComparatorUtils.compareNullable(
                (a as OverlayController).width,
                (b as OverlayController).width,
            )
            2 -> return ComparatorUtils.compareNullable(
                (a as OverlayController).width,
                (b as OverlayController).width,
            )
            3 -> return ComparatorUtils.compareNullable(
                (a as OverlayController).width,
                (b as OverlayController).width,
            )
            4 -> {
                val ma = a as OverlayController
                val ea = LayoutHelpers.noteHeight(ma)
                // Row index is (centreY − h/2) / h rounded, e.g. centreY 250 with h 100 gives 2.
                // Notes in the same band compare equal.
                val ra = ((ViewGeometry.centerY(ma.frame) - ea / 2f) / ea).roundToInt()
                val mb = b as OverlayController
                val eb = LayoutHelpers.noteHeight(mb)
                val rb = ((ViewGeometry.centerY(mb.frame) - eb / 2f) / eb).roundToInt()
                return ComparatorUtils.compareNullable(ra, rb)
            }
            else -> return ComparatorUtils.compareNullable(
                averageSideLength((a as DetectedNote).corners),
                averageSideLength((b as DetectedNote).corners),
            )
        }
    }
}
