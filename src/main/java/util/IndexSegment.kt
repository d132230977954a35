package util

/** The 5-bit segment of index that starts at shift, i.e. the cell within a 32-wide trie node. */
internal fun indexSegment(index: Int, shift: Int): Int = (index shr shift) and 31
