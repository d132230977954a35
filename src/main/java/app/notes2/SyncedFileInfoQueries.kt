package app.notes2

import app.cash.sqldelight.TransacterImpl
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
            bindLong(5, origModified?.toEpochMilli())
        }
        notifyQueries(1402546411) { emit -> emit("syncedFileInfo") }
    }
}
