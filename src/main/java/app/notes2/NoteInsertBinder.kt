/*
 * Binds the nine values of a note insert onto a prepared statement in parameter order. Ids are
 * converted to strings, the timestamp to epoch milliseconds and integer positions to longs.
 */
package app.notes2

import app.cash.sqldelight.db.SqlPreparedStatement
import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

class NoteInsertBinder(
    val database: CaptureWriter,
    val uuidAdapter: FolderId,
    val contentImageUuid: String?,
    val timestamp: Instant,
    val positionX: Int,
    val positionY: Int,
    val rotation: Double,
    val text: String,
    val label: String,
    val groupUuidAdapter: ItemId,
) : Function1<SqlPreparedStatement, Unit> {
    /**
     * Parameter indexes are zero-based and must follow the column order of the insert statement;
     * ids are bound in their string form.
     */
    override operator fun invoke(sqlStatement: SqlPreparedStatement) { run {
        sqlStatement.bindString(0, uuidAdapter.toString())
        // A null contentImageUuid binds SQL NULL.
        sqlStatement.bindString(1, contentImageUuid)
        // An Instant one second after the epoch binds 1000; any sub-millisecond part is truncated.
        sqlStatement.bindLong(2, timestamp.toEpochMilli())
        sqlStatement.bindLong(3, positionX.toLong())
        sqlStatement.bindLong(4, positionY.toLong())
        sqlStatement.bindDouble(5, rotation)
        sqlStatement.bindString(6, text)
        sqlStatement.bindString(7, label)
        sqlStatement.bindString(8, groupUuidAdapter.toString())
    } }
}
