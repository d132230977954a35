/*
 * Walks a trie whose nodes hold 32 cells, keeping the chain of nodes from root (path[0]) to the
 * current leaf (path[rootSize - 1]). next and previous move the index, then refill only the part
 * of the path below the deepest node whose segment changed. At the end position, the path stays on
 * the last element's leaf and isEndOfNodeReached marks it.
 */
package trie

import java.util.NoSuchElementException
import util.indexSegment

internal class TrieIterator<out E>(
    root: Array<Any?>,
    index: Int,
    size: Int,
    rootCellCount: Int
) : ListIteratorBase<E>(index, size) {
    var rootSize: Int = rootCellCount; private set
    private var path: Array<Any?> = arrayOfNulls(rootCellCount)
    private var isEndOfNodeReached: Boolean

    @Suppress("UNCHECKED_CAST")
    protected val currentElement: E
        get() {
            val currentTrieNode = path[rootSize - 1] as Array<E>
            // The low 5 bits pick the slot inside the leaf.
            return currentTrieNode[index and 31]
        }

    init {
        isEndOfNodeReached = (index == size)
        path[0] = root
        // When index equals size no element exists there, so the path is built for index - 1.
        fillPath(index - if (isEndOfNodeReached) 1 else 0, 1)
    }

    // Walks down from the given path cell to the leaf, following the index's 5-bit segments.
    @Suppress("UNCHECKED_CAST")
    private fun fillPath(index: Int, fromPathCell: Int) {
        // With rootSize 3 and fromPathCell 1, the shifts used are 10, then 5.
        var indexShift = (rootSize - fromPathCell) * 5
        for (i in fromPathCell until rootSize) {
            val currentTrieNode = path[i - 1] as Array<Any?>
            val cell = indexSegment(index, indexShift)
            path[i] = currentTrieNode[cell]
            indexShift -= 5
        }
    }

    // Once the index crosses a leaf boundary, refills the path below the deepest node that changed.
    private fun alignToLeaf(leafEndAlignment: Int) {
        var indexShift: Int
        indexShift = 0
        // Counts the low segments equal to the alignment; stepping next onto index 32 stops at
        // shift 5, so only the leaf is refilled.
        while (indexSegment(index, indexShift) == leafEndAlignment) {
            indexShift += 5
        }
        if (indexShift > 0) {
            val currentCellIndex = rootSize - 1 - indexShift / 5
            fillPath(index, currentCellIndex + 1)
        }
    }

    override fun next(): E {
        if (!hasNext()) throw NoSuchElementException()
        val value = currentElement
        index += 1
        if (index == size) {
            isEndOfNodeReached = true
        } else {
            alignToLeaf(0)
        }
        return value
    }

    override fun previous(): E {
        if (!hasPrevious()) throw NoSuchElementException()
        index -= 1
        // Leaving the end, the path already points at index - 1's leaf.
        if (isEndOfNodeReached) {
            isEndOfNodeReached = false
            return currentElement
        }
        alignToLeaf(31)
        return currentElement
    }
}
