/*
 * When invoked, binds a placemark's priority, position, size, scale and sync id to a prepared SQL
 * statement at parameters 0 to 6. Floats are widened to doubles, and the sync id is encoded
 * through the note DAO's live-notes adapter.
 */
package app.notes2

import app.cash.sqldelight.db.SqlPreparedStatement
import app.geo.SyncId

class PlacemarkPositionUpdate(val noteDao: NoteDao, val priority: Int, val x: Float, val y: Float, val width: Int, val height: Int, val scale: Float, val linethickness: SyncId) : Function1<SqlPreparedStatement, Unit> {
    override operator fun invoke(receiver: SqlPreparedStatement) {
        val adapter = noteDao.liveNotes.o
        receiver.bindLong(0, this.priority.toLong())
        receiver.bindDouble(1, this.x.toDouble())
        receiver.bindDouble(2, this.y.toDouble())
        receiver.bindLong(3, this.width.toLong())
        receiver.bindLong(4, this.height.toLong())
        receiver.bindDouble(5, this.scale.toDouble())
        receiver.bindString(6, adapter.encode(this.linethickness))
    }
}
