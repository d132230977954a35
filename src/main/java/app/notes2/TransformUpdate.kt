/*
 * When invoked, binds a note's four-corner quadrilateral as raw bytes to a prepared SQL statement
 * at parameter 0, followed by two floats as doubles and the size class string. It then binds a
 * required int and three values encoded by the note DAO's live-notes adapters, filling parameters
 * 1 to 7.
 */
package app.notes2

import app.cash.sqldelight.db.SqlPreparedStatement
import app.note.DetectMode
import java.nio.ByteBuffer
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId

class TransformUpdate(val noteDao: NoteDao, val bitmap: Quadrilateral, val rotation: Float, val boardmodel: Float, val thickness: SizeClass, val strokemodel: NoteId, val tag: Int?, val page: DetectMode, val position: SyncId) : Function1<SqlPreparedStatement, Unit> {
    override operator fun invoke(receiver: SqlPreparedStatement) {
        val adapters = noteDao.liveNotes
        // The four corners packed as consecutive (x, y) float pairs
        val bytes = ByteArray(32)
        // ByteBuffer writes big-endian by default, so 4 corners × 2 floats × 4 bytes fill exactly
        // the 32-byte array; one more put would overflow it.
        val buffer = ByteBuffer.wrap(bytes)
        buffer.putFloat(bitmap.topLeft.x).putFloat(bitmap.topLeft.y)
        buffer.putFloat(bitmap.topRight.x).putFloat(bitmap.topRight.y)
        buffer.putFloat(bitmap.bottomRight.x).putFloat(bitmap.bottomRight.y)
        buffer.putFloat(bitmap.bottomLeft.x).putFloat(bitmap.bottomLeft.y)
        receiver.bindBytes(0, bytes)
        receiver.bindDouble(1, this.rotation.toDouble())
        receiver.bindDouble(2, this.boardmodel.toDouble())
        receiver.bindString(3, this.thickness.value)
        receiver.bindString(4, adapters.p.encode(this.strokemodel))
        // tag must be non-null here; a null tag throws NullPointerException.
        receiver.bindLong(5, this.tag!!.toLong())
        receiver.bindString(6, adapters.q.encode(this.page))
        receiver.bindString(7, adapters.o.encode(this.position))
    }
}
