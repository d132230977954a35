package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId

/**
 * Reads a whole `group` row (SELECT *) in column order, as BindParams writes it, and hands the
 * columns to [factory] (variants 2 and up build a [Group]).
 */
internal class GroupRowMapper(private val factory: NoteRowFactory) : (SqlCursor) -> Any {
    override fun invoke(cursor: SqlCursor): Any = factory(
        ParcelableUuid2(cursor.getString(0)!!),
        cursor.getString(1),
        cursor.getLong(2)!!.toInt(),
        cursor.getLong(3)!!.toInt(),
        cursor.getDouble(4)!!.toFloat(),
        cursor.getDouble(5)!!.toFloat(),
        BoardGridMode.valueOf(cursor.getString(6)!!),
        ItemId(cursor.getString(7)!!),
        cursor.getLong(8)?.toInt(),
    )
}
