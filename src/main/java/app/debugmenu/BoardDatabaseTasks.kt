package app.debugmenu

import app.board.BoardUuid
import app.geo.ItemId
import app.content.ParcelableUuid2
import app.database.AppDatabase
import java.time.Instant
import java.util.UUID

/**
 * The mode picks the task; the argument is read only by modes 2 and 3.
 */
class BoardDatabaseTasks(val database: AppDatabase, val mode: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> {
                // Runs inside a transaction and drops all stored OCR data
                database.noteOcrInfoQueries.deleteAll()
                database.ocrRequestQueries.deleteAll()
                return Unit
            }
            1 -> {
                // Every board gets a fresh random revision and the current time, and the updated
                // UUIDs are returned.
                val boardUuids = database.boardQueries.selectUuids().executeAsList()
                for (boardUuid in boardUuids as Iterable<BoardUuid>) {
                    database.boardQueries.updateRevision(ParcelableUuid2(UUID.randomUUID()), Instant.now(), boardUuid)
                }
                return boardUuids
            }
            2 -> {
                val itemId = arg as ItemId
                // executeAsOne throws unless exactly one row matches the item.
                return database.noteQueries.selectBoardUuid(itemId).executeAsOne() as BoardUuid
            }
            else -> {
                val uuid = arg as List<*>
                return database.itemQueries.selectByUuids(uuid).executeAsList()
            }
        }
    }
}
