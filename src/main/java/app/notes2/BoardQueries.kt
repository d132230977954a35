package app.notes2

import java.util.UUID
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.geo.AbstractId
import app.geo.ItemId
import app.content.ParcelableUuid2
import app.note.BoardModel
import app.note.DeletionState
import app.note.SyncState
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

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

    /** Board.sq:selectBoardForTrelloExport: the board's name and date with its group and note counts. */
    fun selectBoardForTrelloExport(uuid: ItemId): Query<SelectBoardForTrelloExport> = BoardQuery(this, uuid, { cursor: SqlCursor ->
        SelectBoardForTrelloExport(cursor.getString(0)!!, Instant.ofEpochMilli(cursor.getLong(1)!!), cursor.getLong(2)!!, cursor.getLong(3)!!)
    }, queryIndex = 0)

    /** Board.sq:selectName. */
    fun selectName(uuid: ItemId): Query<String> = BoardQuery(this, uuid, NameMapper())

    /** Board.sq:selectNoteCount: 0 for a board with no groups or notes. */
    fun selectNoteCount(uuid: ItemId): Query<Long> = BoardQuery(this, uuid, { cursor: SqlCursor -> cursor.getLong(0)!! }, queryIndex = 6)

    /** Board.sq:selectNoteCountWithText, the board's notes with typed, entered or recognised text. */
    fun selectNoteCountWithText(uuid: ItemId): Query<Long> = BoardQuery(this, uuid, { cursor: SqlCursor -> cursor.getLong(0)!! }, queryIndex = 7)

    /**
     * Board.sq:selectSummaryForMiroExport, the board's name and thumbnail with its note count; the aggregate gives a row
     * of NULLs for a board that is gone, read as no summary.
     */
    @Suppress("UNCHECKED_CAST")
    fun selectSummaryForMiroExport(uuid: ItemId): Query<MiroExportSummary> = BoardQuery(this, uuid, { cursor: SqlCursor ->
        cursor.getString(0)?.let { MiroExportSummary(ItemId(it), cursor.getString(1)!!, ParcelableUuid2(cursor.getString(2)!!), cursor.getLong(3)!!) }
    } as (SqlCursor) -> MiroExportSummary, queryIndex = 9)
    /** Board.sq:selectFonts: the typefaces the board's note texts use. */
    fun selectFonts(uuid: ItemId): Query<String> = BoardQuery(this, uuid, { cursor: SqlCursor -> cursor.getString(0)!! }, queryIndex = 3)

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

    /** Board.sq:selectAllUuids, every board's uuid. */
    fun selectAllUuids(): Query<UUID> = Query(-315777253, arrayOf("board"), driver, "Board.sq",
        "selectAllUuids", "SELECT uuid FROM board") { UUID.fromString(it.getString(0)!!) }

    /** Board.sq:selectBoardsForSearch, the name and creation date of every board for the search index. */
    fun selectBoardsForSearch(): Query<BoardSearchRow> = Query(1838419306, arrayOf("board"), driver, "Board.sq",
        "selectBoardsForSearch", "SELECT uuid, name, creationDate FROM board") {
        BoardSearchRow(ItemId(it.getString(0)!!), it.getString(1)!!, Instant.ofEpochMilli(it.getLong(2)!!))
    }

    /** Board.sq:select, the whole board row. */
    fun selectByUuid(uuid: ItemId): Query<Board> = selectByUuid(uuid, boardRow)

    private val boardRow: (SqlCursor) -> Board = {
        Board(ItemId(it.getString(0)!!), ParcelableUuid2(it.getString(1)!!), it.getString(2)!!,
            Instant.ofEpochMilli(it.getLong(3)!!), it.getLong(4)?.toInt(), it.getBoolean(5)!!, it.getString(6),
            it.getBoolean(7)!!, it.getString(8), SyncState.valueOf(it.getString(9)!!),
            it.getLong(10)?.let(Instant::ofEpochMilli), it.getLong(11)?.let(Instant::ofEpochMilli), it.getString(12),
            it.getString(13), it.getString(14), it.getBoolean(15)!!, it.getString(16)?.let(::BoardModel),
            it.getString(17)?.let(DeletionState::valueOf), it.getBoolean(18)!!)
    }

    /** Board.sq:selectBoardForUser: the board row if it belongs to this user (or, signed out, to no user). */
    fun selectBoardForUser(uuid: ItemId, userId: AbstractId?): Query<Board> = object : Query<Board>(boardRow) {
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
            "SELECT * FROM board WHERE uuid = ? AND userId ${if (userId == null) "IS" else "="} ?", mapper, 2) {
            bindString(0, uuid.toString())
            bindString(1, userId?.toString())
        }
        override fun addListener(listener: Query.Listener) = driver.addListener("board", listener = listener)
        override fun removeListener(listener: Query.Listener) = driver.removeListener("board", listener = listener)
    }

    /** Board.sq:selectByName: whether a board of this user (or of no user) has this name. */
    fun selectByName(name: String, userId: AbstractId?): Query<Boolean> = object : Query<Boolean>({ it.getBoolean(0)!! }) {
        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null,
            "SELECT COUNT(uuid) > 0 FROM board WHERE name = ? AND userId ${if (userId == null) "IS" else "="} ?", mapper, 2) {
            bindString(0, name)
            bindString(1, userId?.toString())
        }
        override fun addListener(listener: Query.Listener) = driver.addListener("board", listener = listener)
        override fun removeListener(listener: Query.Listener) = driver.removeListener("board", listener = listener)
    }

    /** Board.sq:unownedBoardsIdsAndNames, the boards that belong to no user. */
    fun unownedBoardsIdsAndNames(): Query<UnownedBoardsIdsAndNames> = Query(-1452210474, arrayOf("board"), driver, "Board.sq",
        "unownedBoardsIdsAndNames", "SELECT uuid, name FROM board WHERE userId IS NULL") {
        UnownedBoardsIdsAndNames(ItemId(it.getString(0)!!), it.getString(1)!!)
    }

    fun renameBoard(name: String, changeTimestamp: Instant, uuid: ItemId) {
        driver.execute(-1783012946, "UPDATE board SET name = ?, changeTimestamp = ? WHERE uuid = ?", 3) {
            bindString(0, name)
            bindLong(1, changeTimestamp.toEpochMilli())
            bindString(2, uuid.toString())
        }
        notifyQueries(-1783012946) { emit -> emit("board") }
    }

    /** Board.sq:updateRevision: the board's drawing gets a new revision (its thumbnail uuid) and change time. */
    fun updateRevision(thumbnailUuid: ParcelableUuid2, changeTimestamp: Instant, uuid: ItemId) {
        driver.execute(-1783012947, "UPDATE board SET thumbnailUuid = ?, changeTimestamp = ? WHERE uuid = ?", 3) {
            bindString(0, thumbnailUuid.toString())
            bindLong(1, changeTimestamp.toEpochMilli())
            bindString(2, uuid.toString())
        }
        notifyQueries(-1783012947) { emit -> emit("board") }
    }

    fun setOwnerForUnownedBoards(userId: AbstractId?) {
        driver.execute(1203487921, "UPDATE board SET userId = ? WHERE userId IS NULL", 1) {
            bindString(0, userId?.toString())
        }
        notifyQueries(1203487921) { emit -> emit("board") }
    }

    /** Board.sq:markAsDeleted: the boards stay until the deletion is synced. */
    fun markAsDeleted(uuids: Collection<ItemId>) {
        val marks = uuids.joinToString(prefix = "(", postfix = ")") { "?" }
        driver.execute(null, "UPDATE board SET isDeleted = 1 WHERE uuid IN $marks", uuids.size) {
            uuids.forEachIndexed { index, uuid -> bindString(index, uuid.toString()) }
        }
        notifyQueries(-1039457163) { emit -> emit("board") }
    }

    /** Board.sq:restoreBoards: boards marked as deleted are kept after all. */
    fun restoreBoards(uuids: Collection<ItemId>) {
        val marks = uuids.joinToString(prefix = "(", postfix = ")") { "?" }
        driver.execute(null, "UPDATE board SET isDeleted = 0 WHERE uuid IN $marks", uuids.size) {
            uuids.forEachIndexed { index, uuid -> bindString(index, uuid.toString()) }
        }
        notifyQueries(-1039457166) { emit -> emit("board") }
    }

    /** Board.sq:markAsModified: the boards hold local changes not yet synced. */
    fun markAsModified(uuids: Collection<ItemId>) {
        val marks = uuids.joinToString(prefix = "(", postfix = ")") { "?" }
        driver.execute(null, "UPDATE board SET hasLocalModifications = 1 WHERE uuid IN $marks", uuids.size) {
            uuids.forEachIndexed { index, uuid -> bindString(index, uuid.toString()) }
        }
        notifyQueries(-1039457164) { emit -> emit("board") }
    }

    /** A welcome board the user changed is no longer an untouched one. */
    fun markAsEdited(uuid: ItemId) {
        driver.execute(-1039457167, "UPDATE board SET isUneditedWelcomeBoard = 0 WHERE uuid = ?", 1) {
            bindString(0, uuid.toString())
        }
        notifyQueries(-1039457167) { emit -> emit("board") }
    }

    /**
     * Board.sq:moveContent: the captures and groups of the boards [uuids] move to [targetUuid]; with
     * [deleteSources] those boards are deleted, else marked as deleted for the sync to remove. Each board's groups
     * are put a note's height below the notes the target holds by then, at their left (as NoteSide.BOTTOM puts a
     * group), so that the combined boards' groups do not lie on one another.
     */
    fun moveContent(uuids: Collection<ItemId>, targetUuid: ItemId, deleteSources: Boolean) {
        val marks = uuids.joinToString(prefix = "(", postfix = ")") { "?" }
        for (uuid in uuids) {
            // A group's size is in grid cells for some layouts, so the target's bottom is its lowest note's.
            val (dx, dy) = driver.executeQuery(null, "SELECT (SELECT MIN(positionX) FROM `group` WHERE boardUuid = ?1) - MIN(positionX), " +
                "(SELECT MAX(g.positionY + n.centerY + n.height / 2) FROM note n JOIN `group` g ON n.groupUuid = g.uuid WHERE g.boardUuid = ?1) + ?3 - " +
                "MIN(positionY) FROM `group` WHERE boardUuid = ?2", { cursor ->
                cursor.next()
                QueryResult.Value((cursor.getDouble(0) ?: 0.0) to (cursor.getDouble(1) ?: 0.0))
            }, 3) {
                bindString(0, targetUuid.toString())
                bindString(1, uuid.toString())
                bindDouble(2, app.board.layout.GroupDefaults.size.height.toDouble())
            }.value
            driver.execute(null, "UPDATE `group` SET positionX = positionX + ?, positionY = positionY + ? WHERE boardUuid = ?", 3) {
                bindDouble(0, dx)
                bindDouble(1, dy)
                bindString(2, uuid.toString())
            }
            driver.execute(null, "UPDATE `group` SET boardUuid = ? WHERE boardUuid = ?", 2) {
                bindString(0, targetUuid.toString())
                bindString(1, uuid.toString())
            }
        }
        driver.execute(null, "UPDATE capture SET boardUuid = ? WHERE boardUuid IN $marks", uuids.size + 1) {
            bindString(0, targetUuid.toString())
            uuids.forEachIndexed { index, uuid -> bindString(index + 1, uuid.toString()) }
        }
        if (deleteSources) deleteBoards(uuids) else markAsDeleted(uuids)
        notifyQueries(-1039457165) { emit -> emit("board"); emit("capture"); emit("group") }
    }

    /**
     * Board.sq:copy: a copy of [board] under [uuid], created now, not synced and with its own thumbnail, holding
     * copies of the board's groups with their title notes and notes (new uuids; note images are shared). With
     * [rename] the copy's name gets a timestamp suffix while the name is taken for the board's user (as unowned
     * boards are renamed when they are taken over). Run it in a transaction.
     */
    fun copy(board: Board, uuid: ItemId, rename: Boolean) {
        var name = board.name
        while (rename && selectByName(name, board.userId).executeAsOne()) {
            if (name != board.name) Thread.sleep(100L)
            name = "${board.name} ${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss"))}"
        }
        driver.execute(null, """
            |INSERT INTO board (uuid, thumbnailUuid, name, creationDate, digitalNoteColor, isUneditedWelcomeBoard,
            |    welcomeBoardID, showOcr, lastUsedTypefaceId, syncState, userId)
            |SELECT ?, ?, ?, ?, digitalNoteColor, isUneditedWelcomeBoard, welcomeBoardID, showOcr, lastUsedTypefaceId,
            |    ?, userId FROM board WHERE uuid = ?
            """.trimMargin(), 6) {
            bindString(0, uuid.toString())
            bindString(1, UUID.randomUUID().toString())
            bindString(2, name)
            bindLong(3, Instant.now().toEpochMilli())
            bindString(4, SyncState.NONE.name)
            bindString(5, board.uuid.toString())
        }
        val titleColumns = "engineUuid, width, height, sizeClass, noteCorners, isDigitalNote, backgroundColor, " +
            "contentImageUuid, enhancementMethod, userText, captureUuid, userProvidedText"
        val editColumns = "backgroundColor, drawingImageUuid, imageUuid, text, textWidth, textHeight, textRotation, " +
            "textCenterX, textCenterY, textColor, textSize, textAutomaticTextSize, textAlignment, textTypeface"
        val ocrColumns = "requestUuid, contentImageUuid, text, language, confidence, ocrRunsCnt"
        for (group in selectUuids("SELECT uuid FROM `group` WHERE boardUuid = ?", board.uuid.toString())) {
            val groupCopy = UUID.randomUUID().toString()
            copyRow("`group`", "uuid", "name, width, height, positionX, positionY, layoutType, boardUuid, color", group, groupCopy)
            driver.execute(null, "UPDATE `group` SET boardUuid = ? WHERE uuid = ?", 2) {
                bindString(0, uuid.toString())
                bindString(1, groupCopy)
            }
            copyRow("groupTitleNote", "groupUuid", titleColumns, group, groupCopy)
            copyRow("groupTitleNoteEditInfo", "groupUuid", editColumns, group, groupCopy)
            copyRow("groupTitleNoteOcrInfo", "groupUuid", ocrColumns, group, groupCopy)
            for (note in selectUuids("SELECT uuid FROM note WHERE groupUuid = ?", group)) {
                val noteCopy = UUID.randomUUID().toString()
                copyRow("note", "uuid", "engineUuid, groupIndex, centerX, centerY, width, height, sizeClass, layoutIndex, " +
                    "layoutZOrder, layoutRotation, noteCorners, isDigitalNote, backgroundColor, contentImageUuid, " +
                    "enhancementMethod, userText, captureUuid, groupUuid, favoriteTimestamp, userProvidedText", note, noteCopy)
                driver.execute(null, "UPDATE note SET groupUuid = ? WHERE uuid = ?", 2) {
                    bindString(0, groupCopy)
                    bindString(1, noteCopy)
                }
                copyRow("noteEditInfo", "noteUuid", editColumns, note, noteCopy)
                copyRow("noteOcrInfo", "noteUuid", ocrColumns, note, noteCopy)
            }
        }
        notifyQueries(-1039457168) { emit ->
            emit("board"); emit("group"); emit("note"); emit("groupTitleNote")
            emit("noteEditInfo"); emit("groupTitleNoteEditInfo")
        }
    }

    // The first column of every row [sql] selects, with [arg] bound.
    private fun selectUuids(sql: String, arg: String): List<String> = driver.executeQuery(null, sql, { cursor ->
        val uuids = ArrayList<String>()
        while (cursor.next().value) uuids.add(cursor.getString(0)!!)
        QueryResult.Value(uuids)
    }, 1) { bindString(0, arg) }.value

    // Copies the row of [table] keyed [from] to a row keyed [to]; [columns] are the other columns.
    private fun copyRow(table: String, key: String, columns: String, from: String, to: String) {
        driver.execute(null, "INSERT INTO $table ($key, $columns) SELECT ?, $columns FROM $table WHERE $key = ?", 2) {
            bindString(0, to)
            bindString(1, from)
        }
    }

    /** Board.sq:deleteBoards: their captures, groups and synced files go with them (and, below those, notes and placemarks). */
    /** Board.sq:setShowOcr, whether the board shows its notes' recognised text. */
    fun setShowOcr(showOcr: Boolean, uuid: ItemId) {
        driver.execute(1456028922, "UPDATE board SET showOcr = ? WHERE uuid = ?", 2) {
            bindBoolean(0, showOcr)
            bindString(1, uuid.toString())
        }
        notifyQueries(1456028922) { emit -> emit("board") }
    }

    fun deleteBoards(uuids: Collection<ItemId>) {
        val marks = uuids.joinToString(prefix = "(", postfix = ")") { "?" }
        driver.execute(null, "DELETE FROM board WHERE uuid IN $marks", uuids.size) {
            uuids.forEachIndexed { index, uuid -> bindString(index, uuid.toString()) }
        }
        notifyQueries(1456028921) { emit -> CursorFunction(0)(emit) }
    }

    fun updateBoardFields(
        syncState: SyncState,
        lastSyncedTimestamp: Instant?,
        changeTimestamp: Instant?,
        changeHash: String?,
        parentHash: String?,
        syncedHash: String?,
        uuid: ItemId,
    ) {
        driver.execute(583344721, """
            |UPDATE board SET syncState = ?, lastSyncedTimestamp = ?, changeTimestamp = ?, changeHash = ?,
            |    parentHash = ?, syncedHash = ?
            |WHERE uuid = ?
            """.trimMargin(), 7) {
            bindString(0, syncState.name)
            bindLong(1, lastSyncedTimestamp?.toEpochMilli())
            bindLong(2, changeTimestamp?.toEpochMilli())
            bindString(3, changeHash)
            bindString(4, parentHash)
            bindString(5, syncedHash)
            bindString(6, uuid.toString())
        }
        notifyQueries(583344721) { emit -> emit("board") }
    }

    /** Board.sq:updateSyncError: a failed sync leaves the board in [state] with the failure's reason. */
    fun updateSyncError(state: SyncState, modified: Instant, error: DeletionState?, id: ItemId) {
        driver.execute(583344722, "UPDATE board SET syncState = ?, changeTimestamp = ?, syncError = ? WHERE uuid = ?", 4) {
            bindString(0, state.name)
            bindLong(1, modified.toEpochMilli())
            bindString(2, error?.name)
            bindString(3, id.toString())
        }
        notifyQueries(583344722) { emit -> emit("board") }
    }
}
