package app.board.layout

import app.callback.ComparatorUtils
import app.imaging.DetectedNote
import app.shape.averageSideLength
import java.util.Comparator

/**
 * One comparator class serves many unrelated orderings, chosen by kind. Each branch casts both
 * arguments to its own element type, so a list of any other type fails with ClassCastException.
 */
class SortComparator(@JvmField val kind: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        when (kind) {
            else -> return ComparatorUtils.compareNullable(
                averageSideLength((a as DetectedNote).corners),
                averageSideLength((b as DetectedNote).corners),
            )
        }
    }
}
