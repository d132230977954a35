package app.notes2

import androidx.lifecycle.c1_2
import app.core.ResultAdapter
import app.core.TaskCompletionSource
import app.board.MultiplexLambda
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.Query
import app.support.SqlUtil
import app.geo.FolderId
import app.geo.NoteId
import java.time.Instant

class NoteDao(driver: SqlDriver, val liveNotes: c1_2,
              val noteAdapter: ResultAdapter, val liveGroups: c1_2,
              val groupAdapter: UuidAdapters,
              val captureAdapter: UuidAdapters, val cornerAdapter: TaskCompletionSource) : SqlUtil(driver) {


    /**
     * Only the "note" table is reported as changed, so only listeners on "note" are re-run.
     */
    fun deleteByUuid(uuid: SyncId) {
        driver.execute(-42469155, """DELETE FROM note WHERE uuid = ?""", 1) {
            bindBlob(0, uuid)
        }
        trackStatement(-42469155, { emit -> emit(arrayOf("note")) })
    }

    fun insertNote(uuid: SyncId, engineUuid: String?, groupIndex: Int, centerX: Float, centerY: Float, width: Float, height: Float, sizeClass: SizeClass, layoutIndex: Int, layoutZOrder: Int, layoutRotation: Float, noteCorners: Quadrilateral, isDigitalNote: Boolean, backgroundColor: Int?, contentImageUuid: NoteId, enhancementMethod: DetectMode, userText: String?, captureUuid: FolderId?, groupUuid: app.content.ParcelableUuid2, favoriteTimestamp: Instant?, userProvidedText: String?) {
        // VALUES is positional: the 21 binds must follow the note table's column order exactly,
        // and adding a column means adding a bind here.
        driver.execute(1023749977, """INSERT INTO note VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 21) {
            bindBlob(0, uuid)
            bindString(1, engineUuid)
            bindLong(2, groupIndex.toLong())
            bindFloat(3, centerX)
            bindFloat(4, centerY)
            bindFloat(5, width)
            bindFloat(6, height)
            // The enum is stored by ordinal, so reordering SizeClass constants changes the meaning
            // of rows already saved.
            bindLong(7, sizeClass.ordinal.toLong())
            bindLong(8, layoutIndex.toLong())
            bindLong(9, layoutZOrder.toLong())
            bindFloat(10, layoutRotation)
            bindBlob(11, noteCorners)
            // Booleans are stored as 1 or 0.
            bindLong(12, if (isDigitalNote) 1L else 0L)
            // A null colour binds SQL NULL.
            bindLong(13, backgroundColor?.toLong())
            bindBlob(14, contentImageUuid)
            // Stored by ordinal, like sizeClass: DetectMode constants must keep their order.
            bindLong(15, enhancementMethod.ordinal.toLong())
            bindString(16, userText)
            bindBlob(17, captureUuid)
            bindBlob(18, groupUuid)
            // Stored as epoch milliseconds; null leaves the note unfavourited.
            bindLong(19, favoriteTimestamp?.toEpochMilli())
            bindString(20, userProvidedText)
        }
        // Both "note" and "notegroup" listeners are notified after an insert.
        trackStatement(1023749977, { emit -> emit(arrayOf("note", "notegroup")) })
    }

    fun queryByUuid(uuid: SyncId): Query<Note_Group> {
        // The trailing argument only selects the matching NoteQuery constructor.
        return NoteQuery(this, uuid, NoteCursorMapper(NoteFactory(2), 15, this), '\u0000')
    }

    fun watchByUuid(uuid: SyncId): NoteQuery<NoteWithGroup> {
        return NoteQuery(this, uuid, NoteRowMapper(this, 2), 0.toByte())
    }

    fun updateGroupUuid(groupUuid: app.content.ParcelableUuid2, uuid: Collection<SyncId>) {
        // One placeholder per uuid, so three uuids give three placeholders and 1 + 3 = 4 bound
        // arguments.
        val uuidsIndexes = createPlaceholders(uuid.size)
        // The SQL text changes with the collection size, so no fixed statement identifier is
        // passed.
        driver.execute(null, """UPDATE note SET groupUuid = ? WHERE uuid IN $uuidsIndexes""", 1 + uuid.size, MultiplexLambda(this, groupUuid, uuid, 20))
        trackStatement(-774546794, { emit -> emit(arrayOf("note")) })
    }
}
