/*
 * Sorts comparables ascending when order is 0 and descending for any other value. Two shared
 * instances exist, and reversed() swaps between them.
 */
package util.sort

class OrderComparator(
    val order: Int
): Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return when(order) {
            0 -> a.compareTo(b)
            else -> b.compareTo(a)
        }
    }

    /**
     * Returns a shared instance instead of wrapping this one. For example, an order of 5 sorts
     * like REVERSED and reverses to NATURAL.
     */
    override fun reversed(): Comparator<Comparable<Any>> {
        return when(order) {
            0 -> REVERSED
            else -> NATURAL
        }
    }

    companion object {
        @JvmField
        val NATURAL = OrderComparator(0)

        @JvmField
        val REVERSED = OrderComparator(1)
    }
}
