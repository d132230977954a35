/*
 * Holds a segment between two points, a float weight, a flipped flag and a growable list of int
 * indices, plus tests for which side of the segment's line a point lies on. Only the first size
 * slots of indices are valid; add and addAll grow the array as needed, and get checks against
 * size, not the array length.
 */
package app.grid

import android.graphics.PointF

class IndexedSegment(val start: PointF, val end: PointF) {
    var weight = 0.0f
    var flipped = false
    var indices: IntArray = EMPTY_INDICES
    var size = 0

    constructor() : this(PointF(0.0f, 0.0f), PointF(0.0f, 0.0f))

    fun add(i: Int) {
        if (size == indices.size) {
            // Grows by 10 slots at a time, so the first add on the empty array makes room for 10
            // entries.
            indices = indices.copyOf(indices.size + 10)
        }

        indices[size++] = i
    }

    fun addAll(list: List<Int>) {
        // Reserves exactly enough room up front, so the add calls below never have to grow the
        // array again.
        if (indices.size - size < list.size) {
            indices = indices.copyOf(size + list.size)
        }

        list.forEach { add(it) }
    }

    operator fun get(i: Int): Int {
        if (i < 0 || i >= size) {
            throw IndexOutOfBoundsException("Index $i is not in range [0, ${size - 1}]")
        } else {
            return indices[i]
        }
    }

    // Sign tests of (x, y) against the line through start and end, one per side
    fun isAbove(x: Float, y: Float): Boolean {
        return (x - start.x) * (end.y - start.y) - (y - start.y) * (end.x - start.x) > 0
    }

    /**
     * This is the negation of the isAbove expression, so a point exactly on the line gives false
     * for both. With start (0,0) and end (1,0), the point (0,1) gives -1 in isAbove and 1 here.
     */
    fun isBelow(x: Float, y: Float): Boolean {
        return (end.x - start.x) * (y - start.y) - (end.y - start.y) * (x - start.x) > 0
    }

    companion object {
        @JvmField
        val EMPTY_INDICES = IntArray(0)
    }
}
