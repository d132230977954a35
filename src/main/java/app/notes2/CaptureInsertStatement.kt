/*
 * Holds one capture's column values and, when invoked on a prepared statement, binds them to
 * parameter slots 0 through 7 in a fixed order, widening numbers to Long or Double.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.SyncId
import sql.SqlStatement

class CaptureInsertStatement(
    val dao: NoteDao,
    val timestampMillis: Int,
    val latitude: Float,
    val longitude: Float,
    val width: Int,
    val height: Int,
    val layoutRotation: Float,
    val noteUuid: ParcelableUuid2,
    val captureUuid: SyncId
) : (SqlStatement) -> Unit {

    override fun invoke(statement: SqlStatement) {
        val queries = dao.liveNotes

        with(statement) {
            bindLong(0, timestampMillis.toLong())
            bindDouble(1, latitude.toDouble())
            bindDouble(2, longitude.toDouble())
            bindLong(3, width.toLong())
            bindLong(4, height.toLong())
            bindDouble(5, layoutRotation.toDouble())

            // Both identifiers are encoded by the adapters on dao.liveNotes, then cast to String
            // before binding.
            bindString(6, queries.parcelableUuid2Adapter.encode(noteUuid) as String)

            bindString(7, queries.syncIdAdapter.encode(captureUuid) as String)
        }
    }
}
