/*
 * When invoked, binds a row of fourteen values to a prepared SQL statement at parameters 0 to 13,
 * in constructor order: the folder id, two doubles, eleven nullable strings and an encoded string
 * list. The writer is kept but not bound.
 */
package app.notes2

import adapters.ListColumnAdapter
import app.cash.sqldelight.db.SqlPreparedStatement
import app.geo.FolderId

class NoteTextsUpdate(val writer: CaptureWriter, val noteIndex: FolderId, val visited: Double, val vertexIndex: Double, val geoJson: String?, val end: String?, val middle: String?, val inner: String?, val featureCollection: String?, val touch: String?, val labels: String?, val midpoint: String?, val rotated: String?, val list: String?, val connection: List<String>?) : Function1<SqlPreparedStatement, Unit> {
    override operator fun invoke(receiver: SqlPreparedStatement) {
        // The folder id is written in its string form.
        receiver.bindString(0, this.noteIndex.toString())
        receiver.bindDouble(1, this.visited)
        receiver.bindDouble(2, this.vertexIndex)
        // Each nullable string binds as SQL NULL when it is absent.
        receiver.bindString(3, this.geoJson)
        receiver.bindString(4, this.end)
        receiver.bindString(5, this.middle)
        receiver.bindString(6, this.inner)
        receiver.bindString(7, this.featureCollection)
        receiver.bindString(8, this.touch)
        receiver.bindString(9, this.labels)
        receiver.bindString(10, this.midpoint)
        receiver.bindString(11, this.rotated)
        receiver.bindString(12, this.list)
        // A null list binds SQL NULL; only a present list goes through ListColumnAdapter.
        receiver.bindString(13, this.connection?.let { connections -> ListColumnAdapter.encode(connections) })
    }
}
