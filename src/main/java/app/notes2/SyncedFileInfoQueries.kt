/*
 * Keeps, per board, the files as last synced. deleteByBoard clears a board's rows, insert adds
 * one, and selectByBoard reads them back as SyncedFileInfo; it listens on syncedFileInfo, so both
 * writes refresh it. The board id is stored as its toString text and rebuilt with ItemId, and
 * times are stored as epoch milliseconds.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.geo.ItemId
import java.time.Instant

/** SyncedFileInfo.sq: the files of each board as last synced (Database.syncedFiles). */
class SyncedFileInfoQueries(driver: SqlDriver) : TransacterImpl(driver) {

    fun deleteByBoard(boardUuid: ItemId) {
        driver.execute(-1043381734, "DELETE FROM syncedFileInfo WHERE boardUuid = ?", 1) {
            bindString(0, boardUuid.toString())
        }
        notifyQueries(-1043381734) { emit -> emit("syncedFileInfo") }
    }

    fun insert(boardUuid: ItemId, name: String, modified: Instant, hash: String, origHash: String?, origModified: Instant?) {
        driver.execute(1402546411, "INSERT INTO syncedFileInfo (boardUuid, name, modified, hash, origHash, origModified) VALUES (?, ?, ?, ?, ?, ?)", 6) {
            bindString(0, boardUuid.toString())
            bindString(1, name)
            bindLong(2, modified.toEpochMilli())
            bindString(3, hash)
            bindString(4, origHash)
            // A null origModified binds SQL NULL, and selectByBoard turns that NULL back into a
            // null Instant through let.
            bindLong(5, origModified?.toEpochMilli())
        }
        notifyQueries(1402546411) { emit -> emit("syncedFileInfo") }
    }

    /** SyncedFileInfo.sq:selectByBoard, the board's files as last synced. */
    fun selectByBoard(boardUuid: ItemId): Query<SyncedFileInfo> = object : Query<SyncedFileInfo>({
        SyncedFileInfo(it.getLong(0)!!, ItemId(it.getString(1)!!), it.getString(2)!!, Instant.ofEpochMilli(it.getLong(3)!!), it.getString(4)!!,
            it.getString(5), it.getLong(6)?.let(Instant::ofEpochMilli))
    }) {
        // A null identifier asks the driver for a fresh statement rather than a cached one. The
        // mapper above reads columns in the order of this SELECT.
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
            "SELECT id, boardUuid, name, modified, hash, origHash, origModified FROM syncedFileInfo WHERE boardUuid = ?", mapper, 1) {
            bindString(0, boardUuid.toString())
        }

        override fun addListener(listener: Query.Listener) = driver.addListener("syncedFileInfo", listener = listener)

        override fun removeListener(listener: Query.Listener) = driver.removeListener("syncedFileInfo", listener = listener)
    }
}
