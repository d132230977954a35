package app.notes2

import java.util.UUID
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.geo.AbstractId
import app.geo.ItemId
import app.note.BoardModel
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
    fun <T : Any> selectByUuid(uuid: ItemId, mapper: (SqlCursor) -> T): Query<T> = BoardQuery(this, uuid, mapper, queryIndex = 8)

    /** Board.sq:selectName. */
    fun selectName(uuid: ItemId): Query<String> = BoardQuery(this, uuid, NameMapper())

    /** Board.sq:selectNoteCount: 0 for a board with no groups or notes. */
    fun selectNoteCount(uuid: ItemId): Query<Long> = BoardQuery(this, uuid, { cursor: SqlCursor -> cursor.getLong(0)!! }, queryIndex = 6)

    /** Board.sq:selectAllBoards, one row a board with its note count; deleted boards only when asked. */
    @Suppress("UNCHECKED_CAST")
    fun selectAll(includeDeleted: Boolean): Query<SelectAllBoards> =
        BoardSelectQuery(this, includeDeleted, NoteRowMapper(this, 7)) as Query<SelectAllBoards>

    /** Board.sq:nameExistsIgnoreBoardId: whether another board of the same user has this name. */
    @Suppress("UNCHECKED_CAST")
    fun nameExists(name: String, uuid: ItemId, userId: BoardModel?): Query<Boolean> =
        BoardNameExistsQuery(this, name, uuid, userId, CursorFunction(13) as (SqlCursor) -> Any) as Query<Boolean>

    /** Board.sq:selectThumbnailUuids, every board's thumbnail image. */
    fun selectThumbnailUuids(): Query<UUID> = Query(-315777252, arrayOf("board"), driver, "Board.sq",
        "selectThumbnailUuids", "SELECT thumbnailUuid FROM board") { UUID.fromString(it.getString(0)!!) }

    /** Board.sq:selectBoardsForSearch, the name and creation date of every board for the search index. */
    fun selectBoardsForSearch(): Query<BoardSearchRow> = Query(1838419306, arrayOf("board"), driver, "Board.sq",
        "selectBoardsForSearch", "SELECT uuid, name, creationDate FROM board") {
        BoardSearchRow(ItemId(it.getString(0)!!), it.getString(1)!!, Instant.ofEpochMilli(it.getLong(2)!!))
    }
}
