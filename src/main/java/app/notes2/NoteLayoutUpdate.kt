/*
 * When invoked, binds one note-layout row to a prepared SQL statement in the fixed parameter order
 * 0 to 7 that the statement expects. The group DAO is not bound itself; it only supplies the
 * adapter that encodes the style.
 */
package app.notes2

import app.cash.sqldelight.db.SqlPreparedStatement
import app.content.ParcelableUuid2
import kotlin.NoWhenBranchMatchedException
import app.geo.BoardGridMode

class NoteLayoutUpdate(
    val name: String,
    val groupDao: GroupDao,
    val pageNumber: Int,
    val sortOrder: Int,
    val offsetX: Float,
    val offsetY: Float,
    val layoutMode: BoardGridMode,
    val rotation: Int?,
    val style: ParcelableUuid2?
) : Function1<SqlPreparedStatement, Unit> {
    override operator fun invoke(receiver: SqlPreparedStatement) {
        receiver.bindString(0, this.name)
        receiver.bindLong(1, this.pageNumber.toLong())
        receiver.bindLong(2, this.sortOrder.toLong())
        receiver.bindDouble(3, this.offsetX.toDouble())
        receiver.bindDouble(4, this.offsetY.toDouble())
        // Stored text form of the layout mode, by its position in the enum
        val string: String = when (this.layoutMode.ordinal) {
            0 -> "free-form"
            1 -> "grid"
            2 -> "auto"
            else -> throw NoWhenBranchMatchedException()
        }
        receiver.bindString(5, string)
        // A null rotation binds SQL NULL.
        receiver.bindLong(6, this.rotation.let { value -> value }?.toLong())
        receiver.bindString(7, this.groupDao.sessionHelper.adapter.encode(this.style))
    }
}
