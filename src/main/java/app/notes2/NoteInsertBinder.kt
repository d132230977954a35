package app.notes2

import a6.l_2
import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

class NoteInsertBinder(
    val database: CaptureWriter,
    val uuidAdapter: FolderId,
    val contentImageUuid: String,
    val timestamp: Instant,
    val positionX: Int,
    val positionY: Int,
    val rotation: Double,
    val text: String,
    val label: String,
    val groupUuidAdapter: ItemId,
) : Function1<l_2, Unit> {
    /**
     * Parameter indexes are zero-based and must follow the column order of the insert statement;
     * ids go through the scheduler's adapters before binding.
     */
    override operator fun invoke(sqlStatement: l_2) { with (database.scheduler) {
        sqlStatement.a(0, folderIdAdapter.T(uuidAdapter))
        sqlStatement.a(1, contentImageUuid)
        // The timestamp is stored as epoch milliseconds and the int positions are widened to Long
        // for binding.
        sqlStatement.b(2, timestamp.toEpochMilli())
        sqlStatement.b(3, positionX.toLong())
        sqlStatement.b(4, positionY.toLong())
        sqlStatement.e(5, rotation)
        sqlStatement.a(6, text)
        sqlStatement.a(7, label)
        sqlStatement.a(8, itemIdAdapter.T(groupUuidAdapter))
    } }
}
