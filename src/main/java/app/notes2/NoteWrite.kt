/*
 * When invoked, binds one board-item row of fifteen values to a prepared SQL statement, taking its
 * encoders from the queries object's adapters. Ids, the sync state and the board model are encoded
 * to strings, and instants become epoch milliseconds. Every other value binds as given, at its
 * constructor position.
 */
package app.notes2

import app.cash.sqldelight.db.SqlPreparedStatement
import app.note.BoardModel
import app.note.SyncState
import ids.EntityId
import java.time.Instant
import app.geo.ItemId

class NoteWrite(val queries: BoardQueries, val id: ItemId, val column: EntityId?, val position: String, val bgcolor: Instant, val updatedAt: Int?, val pageNumberMarker: Boolean, val deletedAt: String, val sortIndex: String, val summary: SyncState?, val tag: Instant?, val margin: Instant?, val label: String?, val valuesMarker: String?, val commentMarker: String?, val image: BoardModel?) : Function1<SqlPreparedStatement, Unit> {
    override operator fun invoke(receiver: SqlPreparedStatement) {
        val adapters = this.queries.adapters
        receiver.bindString(0, adapters.o.encode(this.id))
        receiver.bindString(1, adapters.p.encode(this.column))
        receiver.bindString(2, this.position)
        // Instant.toEpochMilli throws ArithmeticException when the instant is too far from the
        // epoch to fit in a long.
        receiver.bindLong(3, this.bgcolor.toEpochMilli())
        receiver.bindLong(4, this.updatedAt?.toLong())
        receiver.bindBoolean(5, this.pageNumberMarker)
        receiver.bindString(6, this.deletedAt)
        receiver.bindString(7, this.sortIndex)
        receiver.bindString(8, adapters.q.encode(this.summary))
        // A null tag or margin binds SQL NULL.
        receiver.bindLong(9, this.tag?.toEpochMilli())
        receiver.bindLong(10, this.margin?.toEpochMilli())
        receiver.bindString(11, this.label)
        receiver.bindString(12, this.valuesMarker)
        receiver.bindString(13, this.commentMarker)
        receiver.bindString(14, this.image?.let { boardModel -> adapters.r.encode(boardModel) })
    }
}
