/*
 * Turns the current cursor row into a value chosen by kind. Kinds 0 to 2 return only column 0,
 * converted through one of two adapters from queries.scheduler. Any other kind reads columns 0 to
 * 22 and passes them in that order to RowFactory3.captureRowFactory.create. The column indexes
 * must follow the SELECT order of the query that produced the cursor.
 */
package app.notes2

import android.util.JsonReader
import app.cash.sqldelight.db.SqlCursor
import app.support2.readLong
import app.support2.resolveName
import java.io.StringReader
import java.time.Instant

class NoteRowMapper2(val queries: CaptureWriter, val kind: Int) : Function1<SqlCursor, Any> {
    override fun invoke(cursor: SqlCursor): Any {
        when (this.kind) {
            0 -> {
                return cursor.resolveName(0, queries.scheduler.itemAdapter)
            }

            1 -> {
                return cursor.resolveName(0, queries.scheduler.uuidAdapter)
            }

            2 -> {
                return cursor.resolveName(0, queries.scheduler.uuidAdapter)
            }

            else -> {
                // Column 2 holds epoch milliseconds. Columns 3 and 4 are narrowed from Long with
                // toInt, which keeps the low 32 bits, so 4294967297 becomes 1. The !! reads on
                // columns 2, 5, 6 and 7 throw NullPointerException on SQL NULL, and column 9 is
                // decoded only when it is present.
                return RowFactory3.captureRowFactory.create(
                    cursor.resolveName(0, queries.scheduler.uuidAdapter),
                    cursor.getString(1),
                    Instant.ofEpochMilli(cursor.getLong(2)!!),
                    cursor.readLong(3).toInt(),
                    cursor.readLong(4).toInt(),
                    cursor.getDouble(5)!!,
                    cursor.getString(6)!!,
                    cursor.getString(7)!!,
                    cursor.resolveName(8, queries.scheduler.itemAdapter),
                    cursor.getString(9)?.let { queries.queries.adapter.decode(it) },
                    cursor.getDouble(10),
                    cursor.getDouble(11),
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getString(15),
                    cursor.getString(16),
                    cursor.getString(17),
                    cursor.getString(18),
                    cursor.getString(19),
                    cursor.getString(20),
                    cursor.getString(21),
                    // The last column holds a JSON array of strings.
                    cursor.getString(22)?.let { tagsJson ->
                        val reader = JsonReader(StringReader(tagsJson))
                        // A NULL column gives null rather than an empty list. Text such as
                        // ["a","b"] gives [a, b], and text that is not a single array makes the
                        // reader throw.
                        buildList {
                            reader.beginArray()
                            while (reader.hasNext()) add(reader.nextString())
                            reader.endArray()
                        }
                    },
                )
            }
        }
    }
}
