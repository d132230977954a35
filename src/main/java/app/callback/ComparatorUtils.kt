package app.callback

/**
 * Comparison helpers for the comparator hubs.
 */
object ComparatorUtils {
    /** Natural order with null before any value. */
    @JvmStatic
    fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int = compareValues(a, b)
}
