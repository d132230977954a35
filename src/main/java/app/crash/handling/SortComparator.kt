/*
 * Supplies many orderings from one Comparator, picked by a type code fixed at construction. Each
 * branch casts both items to the class it expects, so mixed or wrong element types throw
 * ClassCastException. Types 0 and 3 order Files newest-first or by name in reverse. The last three
 * branches share one rule: descending timestamp with null timestamps first. Type 7 adds a
 * CrashGuard check that turns failures into "equal".
 */
package app.crash.handling

import app.crash.storage.FileNames
import app.crash2.CrashGuard
import app.entries.TimestampEntry
import app.events.TimedEntry
import app.layout.SortItem
import app.notes.util.DrawModeFill
import app.tracking.SortTracker
import results.DecodedImage
import java.io.File

/**
 * Any type above 8, and any negative type, falls through to the TimestampEntry branch.
 */
class SortComparator(@JvmField val type: Int) : Comparator<Any> {

    override fun compare(item1: Any, item2: Any): Int {
        return when (type) {

            // Descending chronological by last modified time
            0 -> {
                // The arguments are swapped to put newer files first. If item1 was modified at 100
                // and item2 at 200, compare(200, 100) is 1, so item2 sorts first.
                val file = item2 as File
                val modified = file.lastModified()
                val mod = (item1 as File).lastModified()
                java.lang.Long.compare(modified, mod)
            }

            // Ascending by name
            1 -> {
                val name1 = (item1 as DrawModeFill).name
                val name2 = (item2 as DrawModeFill).name
                name1.compareTo(name2)
            }

            // Shorter arrays first, equal lengths compared byte by byte
            2 -> {
                val bytes1 = item1 as ByteArray
                var bytes2 = item2 as ByteArray
                // Length decides first. Sizes 3 and 5 give -2, so the shorter array sorts earlier.
                // Equal lengths go on to a byte-by-byte comparison where bytes are signed, so 0x80
                // (-128) sorts before 0x01.
                var comparison = bytes1.size - bytes2.size
                if (comparison == 0) {
                    var index = 0
                    val len = bytes1.size
                    while (index < len) {
                        val b1 = bytes1[index]
                        val b2 = bytes2[index]
                        if (b1 != b2) return b1 - b2
                        ++index
                    }
                    // Reached only when every byte matches, so equal contents compare as 0.
                    comparison = 0
                }
                comparison
            }

            // Descending alphabetical ordering by filename
            3 -> (item2 as File).name.compareTo((item1 as File).name)

            // Ascending by the file name prefix
            4 -> {
                val name1 = (item1 as File).name
                // Every name must be at least prefixLength characters long, or substring throws.
                // Characters after the prefix never affect the order.
                val prefix = FileNames.prefixLength
                val name2 = (item2 as File).name
                val prefix1 = name1.substring(0, prefix)
                val prefix2 = name2.substring(0, prefix)
                prefix1.compareTo(prefix2)
            }

            // Ascending by sort value, then by key
            5 -> {
                item1 as SortItem
                item2 as SortItem
                val sort1 = item1.sortValue
                val sort2 = item2.sortValue
                // compareValues ranks a null key below any non-null key.
                if (sort1 == sort2) compareValues(item1.key, item2.key)
                else sort1.compareTo(sort2)
            }

            // Ascending by span length
            6 -> {
                item1 as DecodedImage
                item2 as DecodedImage
                // Start and end are truncated to Int. A span from 2 to 7 (length 5) against one
                // from 0 to 3 (length 3) gives 2, so the shorter span comes first.
                val delta1 = (item1.end as Number).toInt() - (item1.start as Number).toInt()
                val delta2 = (item2.end as Number).toInt() - (item2.start as Number).toInt()
                delta1 - delta2
            }

            // Descending by timestamp, entries without one first
            7 -> {
                val entry1 = item1 as TimedEntry
                val entry2 = item2 as TimedEntry
                // While CrashGuard reports SortTracker as crashing, every pair compares equal and
                // no timestamps are read.
                if (CrashGuard.isCrashing(SortTracker::class.java)) {
                    0
                } else {
                    try {
                        val timestamp1 = entry1.timestamp
                        val timestamp2 = entry2.timestamp
                        when {
                            // Two null timestamps compare equal; a null in item1 alone gives -1.
                            timestamp1 == null -> if (timestamp2 == null) 0 else -1
                            timestamp2 == null -> 1
                            // With timestamps 5 and 9, 9 is not below 5 and not equal, so the
                            // result is 1 and item1 sorts after item2. Larger timestamps lead.
                            timestamp2 < timestamp1 -> -1
                            timestamp2 == timestamp1 -> 0
                            else -> 1
                        }
                    } catch (t: Throwable) {
                        // Any failure while reading or comparing timestamps is reported and
                        // treated as a tie instead of escaping from the sort.
                        CrashGuard.report(SortTracker::class.java, t)
                        0
                    }
                }
            }

            // Descending by timestamp, entries without one first
            8 -> {
                // This is the same ordering as type 7, but with no crash guard, so exceptions
                // propagate.
                val timestamp1 = (item1 as TimedEntry).timestamp
                val timestamp2 = (item2 as TimedEntry).timestamp
                when {
                    timestamp1 == null -> if (timestamp2 == null) 0 else -1
                    timestamp2 == null -> 1
                    timestamp2 < timestamp1 -> -1
                    timestamp2 == timestamp1 -> 0
                    else -> 1
                }
            }

            // Descending by timestamp, entries without one first
            else -> {
                // This is the same ordering again, applied to TimestampEntry items.
                val timestamp1 = (item1 as TimestampEntry).timestamp
                val timestamp2 = (item2 as TimestampEntry).timestamp
                when {
                    timestamp1 == null -> if (timestamp2 == null) 0 else -1
                    timestamp2 == null -> 1
                    timestamp2 < timestamp1 -> -1
                    timestamp2 == timestamp1 -> 0
                    else -> 1
                }
            }
        }
    }
}
