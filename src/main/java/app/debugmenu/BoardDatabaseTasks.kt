package app.debugmenu

import app.geo.ItemId
import app.content.ParcelableUuid2
import app.persistence.Database
import java.time.Instant
import java.util.UUID

/**
 * The mode picks the task; modes 2 and 3, which read the argument, wait in BoardDatabaseTasksRest.
 */
class BoardDatabaseTasks(val database: Database, val mode: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> {
                // Runs inside a transaction and drops all stored OCR data
                database.noteQueries.deleteAllNoteOcrInfo()
                database.noteQueries.deleteAllOcrRequests()
                return Unit
            }
            else -> {
                // Every board gets a fresh random revision and the current time, and the updated
                // UUIDs are returned as the set the board update listeners take.
                val boardUuids = database.boardQueries.selectAllUuids().executeAsList().map { ItemId(it) }
                for (boardUuid in boardUuids) {
                    database.boardQueries.updateRevision(ParcelableUuid2(UUID.randomUUID()), Instant.now(), boardUuid)
                }
                return boardUuids.toSet()
            }
        }
    }
}
