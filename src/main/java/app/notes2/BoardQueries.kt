package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.geo.AbstractId
import app.geo.ItemId
import app.note.SyncState
import java.time.Instant

/**
 * The Board.sq statements. Ids are stored in their string form (AbstractId.toString), instants as
 * epoch milliseconds and the sync state by name; the row mappers read a board row from the cursor.
 */
class BoardQueries(driver: SqlDriver) : TransacterImpl(driver) {

    /** The driver the queries run on; the query classes register their listeners with it. */
    val database: SqlDriver
        get() = driver

    fun insertBoard(
        uuid: ItemId,
        thumbnailUuid: AbstractId,
        name: String,
        creationDate: Instant,
        digitalNoteColor: Int?,
        isUneditedWelcomeBoard: Boolean,
        welcomeBoardID: String?,
        lastUsedTypefaceId: String?,
        syncState: SyncState,
        changeTimestamp: Instant?,
        lastSyncedTimestamp: Instant?,
        changeHash: String?,
        parentHash: String?,
        syncedHash: String?,
        userId: AbstractId?,
    ) {
        driver.execute(-1283625871, """
            |INSERT INTO board (uuid, thumbnailUuid, name, creationDate, digitalNoteColor,
            |    isUneditedWelcomeBoard, welcomeBoardID, lastUsedTypefaceId, syncState, changeTimestamp,
            |    lastSyncedTimestamp, changeHash, parentHash, syncedHash, userId)
            |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(), 15) {
            bindString(0, uuid.toString())
            bindString(1, thumbnailUuid.toString())
            bindString(2, name)
            bindLong(3, creationDate.toEpochMilli())
            bindLong(4, digitalNoteColor?.toLong())
            bindBoolean(5, isUneditedWelcomeBoard)
            bindString(6, welcomeBoardID)
            bindString(7, lastUsedTypefaceId)
            bindString(8, syncState.name)
            bindLong(9, changeTimestamp?.toEpochMilli())
            bindLong(10, lastSyncedTimestamp?.toEpochMilli())
            bindString(11, changeHash)
            bindString(12, parentHash)
            bindString(13, syncedHash)
            bindString(14, userId?.toString())
        }
        notifyQueries(-1283625871) { emit -> emit("board") }
    }

    /** Board.sq:select, the whole board row. */
    fun <T : Any> selectByUuid(uuid: ItemId, mapper: (SqlCursor) -> T): Query<T> =
        BoardUuidQuery(964718992, "select", "SELECT * FROM board WHERE uuid = ?", arrayOf("board"), uuid, mapper)

    /** Board.sq:selectName. */
    fun selectName(uuid: ItemId): Query<String> =
        BoardUuidQuery(-1175316421, "selectName", "SELECT name FROM board WHERE uuid = ?", arrayOf("board"), uuid) { cursor ->
            cursor.getString(0)!!
        }

    /**
     * Board.sq:selectNoteCount. LEFT JOIN keeps the board row, so a board with no groups or notes
     * counts 0 rather than giving no row.
     */
    fun selectNoteCount(uuid: ItemId): Query<Long> =
        BoardUuidQuery(717965453, "selectNoteCount", """
            |SELECT COUNT(note.uuid)
            |FROM board
            |LEFT JOIN `group` ON `group`.boardUuid = board.uuid
            |LEFT JOIN note ON note.groupUuid = `group`.uuid
            |WHERE board.uuid = ?
            """.trimMargin(), arrayOf("note", "board", "group"), uuid) { cursor ->
            cursor.getLong(0)!!
        }

    /** A Board.sq query taking the board uuid as its one argument. */
    private inner class BoardUuidQuery<out T : Any>(
        private val identifier: Int,
        private val label: String,
        private val sql: String,
        private val tables: Array<String>,
        private val uuid: ItemId,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener(*tables, listener = listener)
        }

        override fun removeListener(listener: Listener) {
            driver.removeListener(*tables, listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>): app.cash.sqldelight.db.QueryResult<R> =
            driver.executeQuery(identifier, sql, mapper, 1) {
                bindString(0, uuid.toString())
            }

        override fun toString(): String = "Board.sq:$label"
    }
}
