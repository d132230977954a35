// Kinds 5 to 28 of the SortComparator hub, waiting on classes still out of the build; kinds 0 to 4
// (with the BoardLayout constructor) and the kind-29 DetectedNote ordering are in SortComparator.
// Move each branch back into SortComparator once it compiles.
package app.board.layout

import android.view.View
import app.bounds.ExtentCalculator
import app.callback.ComparatorUtils
import app.geo.PointF2
import app.grid.IndexedSegment
import app.holder.Holder
import app.imaging.DetectedNote
import app.note.FavoriteNote
import app.note.Note
import app.ranking.RankedItem
import app.shape.averageSideLength
import app.sorting.SortableEntry
import app.trello.export2.BoardGroup
import app.view.ElevationHelper
import com.google.android.gms.internal.measurement.ViewGeometry
import java.util.Comparator
import kotlin.math.roundToInt

/**
 * Compares two values by a rule picked by kind; each branch casts both arguments to the type it
 * expects, so a value of another type throws ClassCastException, and a kind with no branch throws
 * IllegalArgumentException.
 */
class SortComparatorRest(@JvmField val kind: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            // Kinds 5, 6 and 7 all order notes by width, ascending, through
            // ComparatorUtils.compareNullable.
            5 -> return ComparatorUtils.compareNullable(
                (a as OverlayController).width,
                (b as OverlayController).width,
            )
            6 -> return ComparatorUtils.compareNullable(
                (a as OverlayController).width,
                (b as OverlayController).width,
            )
            7 -> return ComparatorUtils.compareNullable(
                (a as OverlayController).width,
                (b as OverlayController).width,
            )
            // Kinds 8 and 9 order by each item's sortKey() result.
            8 -> return ComparatorUtils.compareNullable(
                (a as Positioned).sortKey(),
                (b as Positioned).sortKey(),
            )
            9 -> return ComparatorUtils.compareNullable(
                (a as Positioned).sortKey(),
                (b as Positioned).sortKey(),
            )
            10 -> {
                val ra = a as androidx.recyclerview.widget.n_2
                val rb = b as androidx.recyclerview.widget.n_2
                // Subtraction gives ascending order of the a field.
                return ra.a - rb.a
            }
            11 -> {
                val ra = a as androidx.recyclerview.widget.z_2
                val rb = b as androidx.recyclerview.widget.z_2
                // Items whose d is non-null come first, then items whose a is true; after that b
                // runs from high to low and c from low to high.
                if ((ra.d == null) != (rb.d == null)) {
                    return if (ra.d != null) -1 else 1
                }
                if (ra.a != rb.a) {
                    return if (ra.a) -1 else 1
                }
                var i = rb.b - ra.b
                if (i != 0) return i
                i = ra.c - rb.c
                if (i != 0) return i
                return 0
            }
            12 -> {
                val sa = a as IndexedSegment
                val sb = b as IndexedSegment
                // b is compared with a, so larger sizes come first: sizes 3 and 5 give
                // 5.compareTo(3) = 1, which puts the size-5 segment ahead.
                return sb.size.compareTo(sa.size)
            }
            13 -> {
                val sa = a as IndexedSegment
                val sb = b as IndexedSegment
                return sb.weight.compareTo(sa.weight)
            }
            14 -> {
                val sa = a as IndexedSegment
                // The sum of the two end y values is twice the midpoint, so this orders by
                // vertical midpoint without dividing: ends at y 2 and 6 sum to 8, ends at 1 and 3
                // sum to 4, so the second segment sorts first.
                val ma = sa.start.y + sa.end.y
                val sb = b as IndexedSegment
                return ComparatorUtils.compareNullable(ma, sb.start.y + sb.end.y)
            }
            15 -> {
                val sa = a as IndexedSegment
                val ma = sa.start.x + sa.end.x
                val sb = b as IndexedSegment
                return ComparatorUtils.compareNullable(ma, sb.start.x + sb.end.x)
            }
            16 -> {
                val va = a as View
                val vb = b as View
                // Orders views by their top edge, from top to bottom.
                return va.top - vb.top
            }
            17 -> {
                val ba = (a as BoardGroup).frame
                val bb = (b as BoardGroup).frame
                val xa = ViewGeometry.centerX(ba)
                val ya = ViewGeometry.centerY(ba)
                val xb = ViewGeometry.centerX(bb)
                val yb = ViewGeometry.centerY(bb)
                // Reading order. If a's centre lies above b's top, or b's centre lies below a's
                // bottom, a comes first. If b's centre lies above a's top, or a's centre lies
                // below b's bottom, b comes first. Frames that share a row are ordered by centre
                // x, left to right.
                if (!(ya < bb.top)) {
                    if (!(yb > ViewGeometry.height(ba) + ba.top)) {
                        if (yb < ba.top) {
                            return 1
                        }
                        if (ya > ViewGeometry.height(bb) + bb.top) {
                            return 1
                        }
                        return xa.compareTo(xb)
                    }
                }
                return -1
            }
            18 -> {
                val ia = a as IntArray
                val ib = b as IntArray
                // Orders arrays by their first element only.
                return ia[0] - ib[0]
            }
            19 -> return ComparatorUtils.compareNullable(
                (a as Note).serial,
                (b as Note).serial,
            )
            20 -> {
                val ra = a as RankedItem
                val rb = b as RankedItem
                return ra.order - rb.order
            }
            // The arguments are passed as b, a, so this is the reverse of the order
            // compareNullable gives for a, b.
            21 -> return ComparatorUtils.compareNullable(
                (b as FavoriteNote).favoriteTime,
                (a as FavoriteNote).favoriteTime,
            )
            22 -> {
                val va = a as Long
                val vb = b as Long
                return va.compareTo(vb)
            }
            23 -> return ComparatorUtils.compareNullable(
                (a as PointF2).x,
                (b as PointF2).x,
            )
            24 -> return ComparatorUtils.compareNullable(
                (a as SortableEntry).value,
                (b as SortableEntry).value,
            )
            25 -> {
                val va = a as View
                val vb = b as View
                val za = ElevationHelper.getElevation(va)
                val zb = ElevationHelper.getElevation(vb)
                // Higher elevation sorts first: elevations 4 and 2 return -1, so the view at 4
                // leads.
                return if (za > zb) -1 else if (za < zb) 1 else 0
            }
            26 -> {
                val ca = a as Comparable<Any?>
                // Uses a's natural ordering; the cast is unchecked, so b must be a type that a can
                // compare against.
                return ca.compareTo(b)
            }
            // Like kind 21, the arguments are swapped, which reverses the order by height.
            27 -> return ComparatorUtils.compareNullable(
                (b as app.notes.Note).height,
                (a as app.notes.Note).height,
            )
            28 -> {
                // Safe calls turn a missing extras or resolution into null before the dpi values
                // reach compareNullable.
                val oa = (a as Holder).extras?.resolution?.dpi
                val ob = (b as Holder).extras?.resolution?.dpi
                return ComparatorUtils.compareNullable(oa, ob)
            }
            else -> throw IllegalArgumentException("Unknown kind: $kind")
        }
    }

    companion object {
        /**
         * The shared default compares Long values in natural order (kind 22).
         */
        @JvmField
        val DEFAULT: SortComparatorRest = SortComparatorRest(22)
    }
}
