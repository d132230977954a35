/*
 * Holds one group row's values and binds them all when invoked on a prepared statement, so it can
 * be passed wherever a statement-binding function is expected.
 */
package app.notes2

import app.cash.sqldelight.db.SqlPreparedStatement
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId

/**
 * Binds one `group` row in column order 0 to 8 for GroupDao.insertGroup; ids in their string form,
 * the layout type by name.
 */
internal class BindParams(
    private val queries: GroupDao,
    private val uuid: ParcelableUuid2,
    private val name: String?,
    private val width: Int,
    private val height: Int,
    private val positionX: Float,
    private val positionY: Float,
    private val layoutType: BoardGridMode,
    private val boardUuid: ItemId,
    private val color: Int?,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(0, uuid.toString())
        statement.bindString(1, name)
        // Int widens to Long without loss, so a negative width stays negative.
        statement.bindLong(2, width.toLong())
        statement.bindLong(3, height.toLong())
        statement.bindDouble(4, positionX.toDouble())
        statement.bindDouble(5, positionY.toDouble())
        statement.bindString(6, layoutType.name)
        statement.bindString(7, boardUuid.toString())
        // A null color stays null, so the column gets SQL NULL rather than 0.
        statement.bindLong(8, color?.toLong())
    }
}
