/*
 * Writes the note table and builds the queries that read notes. Each write runs one statement on
 * the driver and then calls notifyQueries with the tables it touched; that is how listeners added
 * by the Query objects learn to re-run. Queries come either from the NoteQuery, NoteSelectQuery
 * and OcrNotesQuery classes or from anonymous Query objects, whose execute, addListener and
 * removeListener are written inline and must name the same tables. Values are stored in SQLite's
 * basic types: enums by ordinal, instants as epoch milliseconds, booleans as 1 or 0 and corners as
 * a 32-byte blob.
 */
package app.notes2

import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import java.nio.ByteBuffer
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import java.time.Instant

/**
 * TransacterImpl supplies driver, notifyQueries, createArguments and transactions, so a caller can
 * group several of these writes into one transaction.
 */
class NoteDao(driver: SqlDriver) : TransacterImpl(driver) {

    /** The driver the queries run on; the query classes register their listeners with it. */
    val database: SqlDriver
        get() = driver


    /**
     * Deletes every row with this uuid. An unknown uuid deletes nothing but still notifies note
     * listeners.
     */
    fun deleteByUuid(uuid: SyncId) {
        // The first argument is the identifier the driver may cache the prepared statement under.
        // The writes below that pass null run without one.
        driver.execute(-42469155, """DELETE FROM note WHERE uuid = ?""", 1) {
            bindString(0, uuid.toString())
        }
        // Outside a transaction, note listeners are told at once. Inside one, TransacterImpl holds
        // the notice until the transaction ends.
        notifyQueries(-42469155) { emit -> emit("note") }
    }

    /** The notes a capture stored (a capture saved again replaces them). */
    fun deleteByCapture(captureUuid: FolderId) {
        // Removes every note whose captureUuid matches. Notes with a null captureUuid never match,
        // because = never holds for NULL.
        driver.execute(1907455201, """DELETE FROM note WHERE captureUuid = ?""", 1) {
            bindString(0, captureUuid.toString())
        }
        notifyQueries(1907455201) { emit -> emit("note") }
    }

    /**
     * VALUES binds by position, so the 21 parameters must follow the note table's column order,
     * and a column added to the table needs a value in the right slot. Nullable values such as
     * engineUuid, backgroundColor and captureUuid are bound as SQL NULL.
     */
    fun insertNote(uuid: SyncId, engineUuid: String?, groupIndex: Int, centerX: Float, centerY: Float, width: Float, height: Float, sizeClass: SizeClass, layoutIndex: Int, layoutZOrder: Int, layoutRotation: Float, noteCorners: Quadrilateral, isDigitalNote: Boolean, backgroundColor: Int?, contentImageUuid: NoteId, enhancementMethod: DetectMode, userText: String?, captureUuid: FolderId?, groupUuid: app.content.ParcelableUuid2, favoriteTimestamp: Instant?, userProvidedText: String?) {
        driver.execute(1023749977, """INSERT INTO note VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 21) {
            bindString(0, uuid.toString())
            bindString(1, engineUuid)
            bindLong(2, groupIndex.toLong())
            bindDouble(3, centerX.toDouble())
            bindDouble(4, centerY.toDouble())
            bindDouble(5, width.toDouble())
            bindDouble(6, height.toDouble())
            // The size class is stored as the enum's ordinal and read back through
            // SizeClass.entries, so reordering the SizeClass entries would change what stored rows
            // mean.
            bindLong(7, sizeClass.ordinal.toLong())
            bindLong(8, layoutIndex.toLong())
            bindLong(9, layoutZOrder.toLong())
            bindDouble(10, layoutRotation.toDouble())
            bindBytes(11, noteCorners.toBlob())
            bindLong(12, if (isDigitalNote) 1L else 0L)
            bindLong(13, backgroundColor?.toLong())
            bindString(14, contentImageUuid.toString())
            // DetectMode is also kept by its ordinal.
            bindLong(15, enhancementMethod.ordinal.toLong())
            bindString(16, userText)
            bindString(17, captureUuid?.toString())
            bindString(18, groupUuid.toString())
            // Stored as milliseconds since the epoch. selectDatesByBoard and selectFavorites turn
            // it back with Instant.ofEpochMilli, so any precision finer than a millisecond is
            // dropped.
            bindLong(19, favoriteTimestamp?.toEpochMilli())
            bindString(20, userProvidedText)
        }
        // The insert also notifies notegroup listeners, which none of the other writes here do.
        notifyQueries(1023749977) { emit -> emit("note"); emit("notegroup") }
    }

    /** Note.sq:toggleFavorite, the time the note became a favourite; null when it is none. */
    fun toggleFavorite(favoriteTimestamp: Instant?, uuid: SyncId) {
        // Sets the value given instead of flipping the stored one: pass a timestamp to mark the
        // note, or null to clear it.
        driver.execute(-42469156, "UPDATE note SET favoriteTimestamp = ? WHERE uuid = ?", 2) {
            bindLong(0, favoriteTimestamp?.toEpochMilli())
            bindString(1, uuid.toString())
        }
        notifyQueries(-42469156) { emit -> emit("note") }
    }

    /** The text the user gave the note (note details' corrected OCR text). */
    fun updateUserProvidedText(userProvidedText: String?, uuid: SyncId) {
        driver.execute(null, "UPDATE note SET userProvidedText = ? WHERE uuid = ?", 2) {
            bindString(0, userProvidedText)
            bindString(1, uuid.toString())
        }
        notifyQueries(-1255375230) { emit -> emit("note") }
    }

    /** A digital note's new image and colour after an edit (the note editor's save). */
    fun updateContent(contentImageUuid: NoteId, backgroundColor: Int?, uuid: SyncId) {
        driver.execute(null, "UPDATE note SET contentImageUuid = ?, backgroundColor = ? WHERE uuid = ?", 3) {
            bindString(0, contentImageUuid.toString())
            bindLong(1, backgroundColor?.toLong())
            bindString(2, uuid.toString())
        }
        // toggleFavorite, updateSize and updateCorners pass the same notify number as this method,
        // and each emits only note.
        notifyQueries(-42469156) { emit -> emit("note") }
    }

    /** An edited note's new size (the note editor's resize and turns): its size class, the frame it gives, its layout rotation. */
    fun updateSize(sizeClass: SizeClass, layoutRotation: Float, uuid: SyncId) {
        // Width and height come from sizeClass.size, so the stored frame always agrees with the
        // stored size class. Only sizeClass, width, height and layoutRotation change; the centre
        // stays where it was.
        driver.execute(null, "UPDATE note SET sizeClass = ?, width = ?, height = ?, layoutRotation = ? WHERE uuid = ?", 5) {
            bindLong(0, sizeClass.ordinal.toLong())
            bindDouble(1, sizeClass.size.width.toDouble())
            bindDouble(2, sizeClass.size.height.toDouble())
            bindDouble(3, layoutRotation.toDouble())
            bindString(4, uuid.toString())
        }
        notifyQueries(-42469156) { emit -> emit("note") }
    }

    /** The note's corners in its capture, as [Quadrilateral.toBlob] packs them. */
    fun updateCorners(noteCorners: ByteArray, uuid: SyncId) {
        driver.execute(null, "UPDATE note SET noteCorners = ? WHERE uuid = ?", 2) {
            bindBytes(0, noteCorners)
            bindString(1, uuid.toString())
        }
        notifyQueries(-42469156) { emit -> emit("note") }
    }

    /**
     * Looks up one note by uuid. A missing uuid gives a query with no rows.
     */
    fun queryByUuid(uuid: SyncId): Query<Note> {
        // The trailing argument only selects the matching NoteQuery constructor.
        return NoteQuery(this, uuid, NoteCursorMapper(NoteFactory(2), 15, this), '\u0000')
    }

    /** Note.sq:selectContentUuid, the note's current content image. */
    fun getContentUuid(uuid: SyncId): Query<NoteId> = NoteQuery(this, uuid, { NoteId(it.getString(0)!!) }, 3)

    /**
     * Note.sq:ocrNotes, the notes of [uuids] that OCR should run on: [force] also takes notes with
     * user-provided text, [retryOcr] also notes whose text was recognised from the current image.
     */
    fun selectAllImagesByIds(uuids: Collection<SyncId>, force: Boolean, retryOcr: Boolean): Query<app.notes.Note> =
        OcrNotesQuery(this, uuids, force, retryOcr) { c ->
            app.notes.Note(SyncId(c.getString(0)!!), c.getDouble(1)!!.toFloat(), c.getDouble(2)!!.toFloat(), NoteId(c.getString(3)!!), c.getDouble(4)!!.toFloat(), c.getLong(5)?.toInt())
        }

    /** Note.sq:selectBoardUuid, the board that holds the note. */
    fun selectBoardUuid(uuid: SyncId): Query<ItemId> = NoteQuery(this, uuid, { ItemId(it.getString(0)!!) }, 2)

    /**
     * Rows map to NoteWithGroup, which holds the note's fields plus groupName, where queryByUuid
     * maps rows to Note.
     */
    fun watchByUuid(uuid: SyncId): NoteQuery<NoteWithGroup> {
        return NoteQuery(this, uuid, NoteCursorMapper(NoteFactory(2), 22, this), 0.toByte())
    }

    /** Note.sq:selectNotesForBoard, every note of the board with its OCR and edit texts. */
    @Suppress("UNCHECKED_CAST")
    fun selectNotesForBoard(boardUuid: ItemId): Query<SelectNotesForBoard> =
        NoteSelectQuery(this, boardUuid, NoteCursorMapper(NoteFactory(3), 6, this) as (app.cash.sqldelight.db.SqlCursor) -> SelectNotesForBoard, 6)

    /** Note.sq:selectNotesForMiroExport, the board's notes that have a text, with their texts and colours. */
    fun selectNotesForMiroExport(boardUuid: ItemId): Query<SelectNotesForMiroExport> =
        NoteSelectQuery(this, boardUuid, { cursor ->
            EntityFactory2(4)(NoteId(cursor.getString(0)!!), cursor.getString(1), cursor.getLong(2)?.toInt(), cursor.getLong(3)?.toInt(),
                cursor.getString(4)?.let { app.geo.TextAlignment.valueOf(it) }, cursor.getString(5), cursor.getString(6)) as SelectNotesForMiroExport
        }, 8)

    /** Note.sq:selectNotesForMiroExportReview, the board's notes with their texts and group, and its empty groups. */
    fun selectNotesForMiroExportReview(boardUuid: ItemId): Query<SelectNotesForMiroExportReview> =
        NoteSelectQuery(this, boardUuid, { cursor ->
            RowFactory(1)(cursor.getString(0)?.let { SyncId(it) }, cursor.getLong(1)?.toInt(),
                cursor.getLong(2)?.let { SizeClass.entries[it.toInt()] }, cursor.getString(3)?.let { NoteId(it) }, cursor.getString(4),
                cursor.getLong(5)?.toInt(), cursor.getLong(6)?.toInt(), cursor.getString(7)?.let { app.geo.TextAlignment.valueOf(it) },
                cursor.getString(8), cursor.getString(9), app.content.ParcelableUuid2(cursor.getString(10)!!), cursor.getString(11)) as SelectNotesForMiroExportReview
        }, 9)

    /** Note.sq:selectNotesForTrelloExport, the notes of a group with their picture, turn and texts. */
    fun selectNotesForTrelloExport(groupUuid: app.content.ParcelableUuid2): Query<SelectNotesForTrelloExport> =
        object : Query<SelectNotesForTrelloExport>({ cursor ->
            RowFactory2(2).create(cursor.getLong(0)!!.toInt(), app.geo.NoteId(java.util.UUID.fromString(cursor.getString(1)!!)),
                cursor.getDouble(2)!!.toFloat(), cursor.getString(3), cursor.getString(4), cursor.getString(5)) as SelectNotesForTrelloExport
        }) {
            // Both LEFT JOINs keep notes that have no OCR or edit row, with ocrText or digitalText
            // null. There is no ORDER BY, so rows are not sorted by groupIndex. The mapper needs
            // groupIndex, contentImageUuid and layoutRotation to be non-null and the image id to
            // parse as a UUID, or it throws.
            override fun <R> execute(mapper: (app.cash.sqldelight.db.SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>) = driver.executeQuery(1482782688, """
SELECT
    groupIndex,
    note.contentImageUuid,
    layoutRotation,
    userProvidedText,
    noteOcrInfo.text AS ocrText,
    noteEditInfo.text AS digitalText
FROM note
LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid
WHERE groupUuid = ?
            """.trimIndent(), mapper, 1) {
                // The group's id is the only parameter.
                bindString(0, groupUuid.toString())
            }
            // Listens on all three tables the query reads, so a new OCR result or a text edit also
            // re-runs the export query.
            override fun addListener(listener: Query.Listener) = driver.addListener("note", "noteOcrInfo", "noteEditInfo", listener = listener)
            override fun removeListener(listener: Query.Listener) = driver.removeListener("note", "noteOcrInfo", "noteEditInfo", listener = listener)
        }

    /** Note.sq:selectDatesByBoard, each note of the board with its favourite date (kept when an import replaces the board). */
    fun <T : Any> selectDatesByBoard(boardUuid: ItemId, mapper: (uuid: SyncId, favoriteTimestamp: Instant?) -> T): Query<T> =
        object : Query<T>({ cursor -> mapper(SyncId(java.util.UUID.fromString(cursor.getString(0)!!)), cursor.getLong(1)?.let(Instant::ofEpochMilli)) }) {
            // Notes are reached through their group. The INNER JOIN leaves out any note whose
            // groupUuid has no group row, and group is backquoted because it is an SQL keyword. A
            // null favoriteTimestamp maps to a null Instant.
            override fun <R> execute(mapper: (app.cash.sqldelight.db.SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>) = driver.executeQuery(-1611375024,
                "SELECT note.uuid, note.favoriteTimestamp FROM note INNER JOIN `group` ON note.groupUuid = `group`.uuid WHERE `group`.boardUuid = ?", mapper, 1) {
                bindString(0, boardUuid.toString())
            }
            // The board table is not read, so only note and group changes notify this query.
            override fun addListener(listener: Query.Listener) = driver.addListener("note", "group", listener = listener)
            override fun removeListener(listener: Query.Listener) = driver.removeListener("note", "group", listener = listener)
        }

    /** The notes detected in the capture [captureUuid]. */
    fun selectUuidsByCapture(captureUuid: FolderId): Query<SyncId> =
        object : Query<SyncId>({ cursor -> SyncId(java.util.UUID.fromString(cursor.getString(0)!!)) }) {
            // Selects only uuid, which the mapper parses with UUID.fromString; a malformed value
            // throws IllegalArgumentException.
            override fun <R> execute(mapper: (app.cash.sqldelight.db.SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>) = driver.executeQuery(null,
                "SELECT uuid FROM note WHERE captureUuid = ?", mapper, 1) {
                bindString(0, captureUuid.toString())
            }
            override fun addListener(listener: Query.Listener) = driver.addListener("note", listener = listener)
            override fun removeListener(listener: Query.Listener) = driver.removeListener("note", listener = listener)
        }

    /** Note.sq:selectFavorites, the favourite notes of the user's (or, signed out, of no user's) boards, newest favourite first. */
    fun selectFavorites(userId: app.geo.AbstractId?): Query<app.note.FavoriteNote> =
        object : Query<app.note.FavoriteNote>({ cursor ->
            app.note.FavoriteNote(SyncId(java.util.UUID.fromString(cursor.getString(0)!!)), NoteId(java.util.UUID.fromString(cursor.getString(1)!!)),
                SizeClass.entries[cursor.getLong(2)!!.toInt()], cursor.getDouble(3)!!.toFloat(),
                cursor.getString(6)?.takeIf { it.isNotEmpty() } ?: cursor.getString(4) ?: cursor.getString(5),
                Instant.ofEpochMilli(cursor.getLong(7)!!), ItemId(java.util.UUID.fromString(cursor.getString(8)!!)), cursor.getString(9)!!)
        }) {
            // The mapper takes digitalText when it is non-empty, else userProvidedText, else
            // ocrText. For example, digitalText "", userProvidedText null and ocrText "Buy milk"
            // give "Buy milk", but an empty userProvidedText is kept over ocrText. The inner joins
            // drop notes whose group or board row is missing, and the left joins keep notes that
            // have no OCR or edit row.
            override fun <R> execute(mapper: (app.cash.sqldelight.db.SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>) = driver.executeQuery(null, """
SELECT
    note.uuid,
    note.contentImageUuid,
    note.sizeClass,
    note.layoutRotation,
    note.userProvidedText,
    noteOcrInfo.text AS ocrText,
    noteEditInfo.text AS digitalText,
    note.favoriteTimestamp,
    board.uuid,
    board.name
FROM note
INNER JOIN `group` ON note.groupUuid = `group`.uuid
INNER JOIN board ON `group`.boardUuid = board.uuid
LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid
WHERE favoriteTimestamp IS NOT NULL AND board.userId ${if (userId == null) "IS" else "="} ?
ORDER BY note.favoriteTimestamp DESC
            """.trimIndent(), mapper, 1) {
                // For a null userId, the SQL above reads board.userId IS ? with NULL bound, which
                // matches boards with no user; = NULL would match none. Because the text differs
                // between the two cases, execute passes no fixed identifier.
                bindString(0, userId?.toString())
            }
            // Listens on all five tables the query reads, board and group included.
            override fun addListener(listener: Query.Listener) = driver.addListener("note", "noteOcrInfo", "noteEditInfo", "board", "group", listener = listener)
            override fun removeListener(listener: Query.Listener) = driver.removeListener("note", "noteOcrInfo", "noteEditInfo", "board", "group", listener = listener)
        }

    /** Note.sq:updateLayout, a note's group and its place in it as the board model holds them. */
    fun updateLayout(groupUuid: app.content.ParcelableUuid2, groupIndex: Int, centerX: Float, centerY: Float, width: Float, height: Float, layoutIndex: Int, layoutZOrder: Int, layoutRotation: Float, uuid: SyncId) {
        // Rewrites all of these layout fields at once from the values given. The size class is
        // left alone, so the width and height written here are not checked against it.
        driver.execute(null, """UPDATE note SET groupUuid = ?, groupIndex = ?, centerX = ?, centerY = ?, width = ?, height = ?, layoutIndex = ?, layoutZOrder = ?, layoutRotation = ? WHERE uuid = ?""", 10) {
            bindString(0, groupUuid.toString())
            bindLong(1, groupIndex.toLong())
            bindDouble(2, centerX.toDouble())
            bindDouble(3, centerY.toDouble())
            bindDouble(4, width.toDouble())
            bindDouble(5, height.toDouble())
            bindLong(6, layoutIndex.toLong())
            bindLong(7, layoutZOrder.toLong())
            bindDouble(8, layoutRotation.toDouble())
            bindString(9, uuid.toString())
        }
        // Uses the same notify number as updateGroupUuid. Both emit only note, so moving a note
        // between groups sends nothing to group listeners.
        notifyQueries(-774546794) { emit -> emit("note") }
    }

    fun updateGroupUuid(groupUuid: app.content.ParcelableUuid2, uuid: Collection<SyncId>) {
        // createArguments builds the IN placeholder list, with one ? per uuid. With three uuids
        // the statement has four parameters: the group at index 0 and the uuids at 1 to 3.
        val uuidsIndexes = createArguments(uuid.size)
        driver.execute(null, """UPDATE note SET groupUuid = ? WHERE uuid IN $uuidsIndexes""", 1 + uuid.size) {
            bindString(0, groupUuid.toString())
            // index + 1 skips the group's slot at 0.
            uuid.forEachIndexed { index, it -> bindString(index + 1, it.toString()) }
        }
        notifyQueries(-774546794) { emit -> emit("note") }
    }
}

/** Four corner points packed as eight big-endian floats, corner1 to corner4, as the row mappers read them. */
internal fun Quadrilateral.toBlob(): ByteArray {
    // Eight floats of four bytes each fill 32 bytes. ByteBuffer's default order is big-endian, so
    // a first corner of (1.0, 2.0) starts with the bytes 3F 80 00 00 40 00 00 00.
    val buf = ByteBuffer.wrap(ByteArray(32))
    // Each putFloat advances the position by four bytes. The loop fills exactly four corners, and
    // a fifth corner would overflow the buffer with BufferOverflowException.
    for (corner in this) buf.putFloat(corner.x).putFloat(corner.y)
    return buf.array()
}
