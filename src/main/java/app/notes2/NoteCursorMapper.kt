/*
 * Turns one cursor row into a note object, in one of three row layouts picked by `kind`. Kind 6
 * reads the board-listing columns and hands them straight to `factory`. All other kinds read the
 * 21 table columns into an array, decoding column 11's blob into corner points. Kind 22 adds the
 * joined group name at column 21 and builds a `NoteWithGroup` itself, without calling `factory`.
 */
package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.PointF2
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import java.nio.ByteBuffer
import java.time.Instant

/**
 * Reads the note columns in table order (as NoteDao.insertNote writes them) and hands them to
 * [factory]; kind 6 reads the Note.sq:selectNotesForBoard columns instead; kind 22 also reads the joined groupName column and builds a [NoteWithGroup].
 */
class NoteCursorMapper(private val factory: NoteFactory, private val kind: Int, private val queries: NoteDao) : (SqlCursor) -> Any {

    override fun invoke(cursor: SqlCursor): Any {
        // Kind 6 returns early because its row has no corner blob, and its column order differs
        // from the table layout below.
        if (kind == 6) {
            // Note.sq:selectNotesForBoard: the note's layout columns, then its group, favourite flag and texts.
            return factory(SyncId(cursor.getString(0)!!), cursor.getString(1), cursor.getLong(2)!!.toInt(),
                cursor.getDouble(3)!!.toFloat(), cursor.getDouble(4)!!.toFloat(), cursor.getDouble(5)!!.toFloat(), cursor.getDouble(6)!!.toFloat(),
                SizeClass.entries[cursor.getLong(7)!!.toInt()], cursor.getLong(8)!!.toInt(), cursor.getLong(9)!!.toInt(),
                cursor.getDouble(10)!!.toFloat(), NoteId(cursor.getString(11)!!), cursor.getLong(12)?.toInt(),
                DetectMode.entries[cursor.getLong(13)!!.toInt()], ParcelableUuid2(cursor.getString(14)!!), cursor.getBoolean(15)!!,
                cursor.getString(16), cursor.getString(17), cursor.getString(18)?.let { NoteId(it) }, cursor.getString(19),
                cursor.getLong(20)?.toInt())
        }
        // The blob is read as eight consecutive floats in `ByteBuffer`'s default big-endian order.
        // Arguments evaluate left to right, so each point takes x and then y. A 32-byte blob fills
        // all four corners, and a shorter one throws `BufferUnderflowException`.
        val corners = ByteBuffer.wrap(cursor.getBytes(11)!!).let {
            Quadrilateral(PointF2(it.float, it.float), PointF2(it.float, it.float), PointF2(it.float, it.float), PointF2(it.float, it.float))
        }
        // Array index equals column number, except index 11, which holds the decoded
        // `Quadrilateral` rather than the raw bytes.
        val columns = arrayOf<Any?>(
            SyncId(cursor.getString(0)!!), cursor.getString(1), cursor.getLong(2)!!.toInt(),
            cursor.getDouble(3)!!.toFloat(), cursor.getDouble(4)!!.toFloat(), cursor.getDouble(5)!!.toFloat(), cursor.getDouble(6)!!.toFloat(),
            SizeClass.entries[cursor.getLong(7)!!.toInt()], cursor.getLong(8)!!.toInt(), cursor.getLong(9)!!.toInt(),
            cursor.getDouble(10)!!.toFloat(), corners, cursor.getBoolean(12)!!, cursor.getLong(13)?.toInt(),
            NoteId(cursor.getString(14)!!), DetectMode.entries[cursor.getLong(15)!!.toInt()], cursor.getString(16),
            cursor.getString(17)?.let { FolderId(it) }, ParcelableUuid2(cursor.getString(18)!!),
            cursor.getLong(19)?.let { Instant.ofEpochMilli(it) }, cursor.getString(20),
        )
        // Only kind 22 has a `groupName` column at index 21, and it is read nullable.
        if (kind == 22) {
            val note = columns.toList()
            // The positional casts restore each column's type. The corners come from the local
            // value rather than from `note[11]`.
            return NoteWithGroup(note[0] as SyncId, note[1] as String?, note[2] as Int, note[3] as Float, note[4] as Float,
                note[5] as Float, note[6] as Float, note[7] as SizeClass, note[8] as Int, note[9] as Int, note[10] as Float,
                corners, note[12] as Boolean, note[13] as Int?, note[14] as NoteId, note[15] as DetectMode, note[16] as String?,
                note[17] as FolderId?, note[18] as ParcelableUuid2, note[19] as Instant?, note[20] as String?, cursor.getString(21))
        }
        // The casts recover the primitive and enum types that `factory` expects, because the array
        // holds them as `Any?`.
        return factory(columns[0], columns[1], columns[2] as Int, columns[3] as Float, columns[4] as Float, columns[5] as Float,
            columns[6] as Float, columns[7] as SizeClass, columns[8] as Int, columns[9] as Int, columns[10] as Float, columns[11],
            columns[12], columns[13], columns[14], columns[15], columns[16], columns[17], columns[18], columns[19], columns[20])
    }
}
