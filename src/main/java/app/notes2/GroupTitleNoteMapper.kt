package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.PointF2
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.note.DetectMode
import java.nio.ByteBuffer

/**
 * Reads a whole groupTitleNote row (SELECT *) as GroupDao.insertGroupTitleNote writes it: size
 * class by label, corners as eight big-endian floats, enhancement method by name.
 */
internal class GroupTitleNoteMapper(private val factory: LayoutRowFactory) : (SqlCursor) -> GroupTitleNote {
    override fun invoke(cursor: SqlCursor): GroupTitleNote {
        val corners = ByteBuffer.wrap(cursor.getBytes(5)!!).let {
            Quadrilateral(PointF2(it.float, it.float), PointF2(it.float, it.float), PointF2(it.float, it.float), PointF2(it.float, it.float))
        }
        return factory(ParcelableUuid2(cursor.getString(0)!!), cursor.getString(1), cursor.getDouble(2)!!.toFloat(),
            cursor.getDouble(3)!!.toFloat(), SizeClass.parse(cursor.getString(4)!!), corners, cursor.getBoolean(6)!!,
            cursor.getLong(7)?.toInt(), NoteId(cursor.getString(8)!!), DetectMode.valueOf(cursor.getString(9)!!),
            cursor.getString(10), cursor.getString(11)?.let { FolderId(it) }, cursor.getString(12))
    }
}
