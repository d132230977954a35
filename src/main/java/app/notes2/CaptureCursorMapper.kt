package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

/**
 * Reads a whole capture row (SELECT *) in column order, as CaptureWriter.insertCapture writes it,
 * and hands the columns to [factory] (variants 0 and 1 build a [Capture]).
 */
internal class CaptureCursorMapper(private val factory: NoteRowFactory, private val kind: Int, private val queries: CaptureWriter) : (SqlCursor) -> Any {
    override fun invoke(cursor: SqlCursor): Any = factory(
        FolderId(cursor.getString(0)!!),
        cursor.getString(1),
        Instant.ofEpochMilli(cursor.getLong(2)!!),
        cursor.getLong(3)!!.toInt(),
        cursor.getLong(4)!!.toInt(),
        cursor.getDouble(5)!!,
        cursor.getString(6)!!,
        cursor.getString(7)!!,
        ItemId(cursor.getString(8)!!),
    )
}
