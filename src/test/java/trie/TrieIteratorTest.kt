package trie

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TrieIteratorTest {
    @Test
    fun walksAcrossLeavesBothWays() {
        // Two levels: a root of two 32-wide leaves holding 0 until 40.
        val leaf0 = Array<Any?>(32) { it }
        val leaf1 = Array<Any?>(32) { if (it < 8) 32 + it else null }
        val root = arrayOf<Any?>(leaf0, leaf1)
        val iterator = TrieIterator<Int>(root, 30, 40, 2)
        val forward = generateSequence { if (iterator.hasNext()) iterator.next() else null }.toList()
        assertEquals((30 until 40).toList(), forward)
        assertFalse(iterator.hasNext())
        assertEquals(39, iterator.previous())
        repeat(7) { iterator.previous() }
        assertEquals(31, iterator.previous())
        assertEquals(30, iterator.previous())
        assertEquals(29, iterator.previous())
    }
}
