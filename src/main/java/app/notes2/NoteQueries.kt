/*
 * Runs the typed SQL for notes, their edit and OCR records, OCR requests and capture places on top
 * of a SqlDriver. Each write binds its arguments by position, runs driver.execute, then calls
 * notifyQueries with the table it changed. Each read returns a Query whose execute binds and runs
 * its SQL and whose add and remove listener methods register on every table that SQL reads, so a
 * later write to any of them tells that query's listeners to re-run. Ids are stored as their
 * toString text and rebuilt by wrapping the column string, Instants as epoch milliseconds, Locales
 * as language tags and Floats as doubles.
 */
package app.notes2

import java.util.UUID
import app.content.ParcelableUuid2
import app.geo.ClientId
import app.geo.TagId
import app.geo.TextAlignment
import app.geo.ResourceId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SyncId
import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.geo.AbstractId
import app.cash.sqldelight.db.SqlDriver
import java.time.Instant
import java.util.Locale

/**
 * TransacterImpl supplies notifyQueries and transactions; the driver given here is the one every
 * statement and every listener registration in this class uses.
 */
public class NoteQueries(
  driver: SqlDriver,
) : app.cash.sqldelight.TransacterImpl(driver) {

  /** The driver the queries run on; the query classes register their listeners with it. */
  public val database: SqlDriver
    get() = driver

  /**
   * Removes OCR requests that no note or group title note refers to anymore.
   */
  public fun deleteUnusedOcrRequests() {
    // A NULL inside a NOT IN list makes the test NULL rather than true for every row, so the IS
    // NOT NULL filters are what let any row be deleted at all; a request named from either table
    // is kept.
    driver.execute(792020229, """
    |DELETE FROM ocrRequest WHERE
    |    uuid NOT IN (SELECT DISTINCT requestUuid FROM noteOcrInfo WHERE requestUuid IS NOT NULL) AND
    |    uuid NOT IN (SELECT DISTINCT requestUuid FROM groupTitleNoteOcrInfo WHERE requestUuid IS NOT NULL)
    """.trimMargin(), 0)
    notifyQueries(792020229) { emit -> emit("ocrRequest") }
  }

  /** NoteOcrInfo.sq:deleteAll: every note's recognised text. */
  public fun deleteAllNoteOcrInfo() {
    // There is no WHERE clause, so every row goes. The ocrRequest rows they named stay until
    // deleteUnusedOcrRequests runs, and even then those still named by groupTitleNoteOcrInfo are
    // kept.
    driver.execute(792020230, "DELETE FROM noteOcrInfo", 0)
    notifyQueries(792020230) { emit -> emit("noteOcrInfo") }
  }

  /** OcrRequest.sq:deleteAll: every stored OCR request. */
  public fun deleteAllOcrRequests() {
    // OCR info rows keep their requestUuid, which now names no request; the debug query's inner
    // join then returns nothing for those notes.
    driver.execute(792020231, "DELETE FROM ocrRequest", 0)
    notifyQueries(792020231) { emit -> emit("ocrRequest") }
  }

  /**
   * Has no column list, so the 15 values must follow the table's column order. It is a plain
   * INSERT with no conflict clause, so a row that clashes with a table constraint makes the
   * statement fail instead of replacing anything, unlike insertOrReplaceNoteEditInfo.
   */
  public fun insertGroupTitleNoteEditInfo(
    groupUuid: ParcelableUuid2,
    pageNumber: Int?,
    drawingImageUuid: TagId,
    imageUuid: ResourceId,
    label: String?,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    rotation: Float,
    color: Int,
    scale: Float,
    flipped: Boolean,
    setting: TextAlignment?,
    extra: String?,
  ) {
    driver.execute(968233485,
        "INSERT INTO groupTitleNoteEditInfo VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 15) {
      bindString(0, groupUuid.toString())
      bindLong(1, pageNumber?.toLong())
      bindString(2, drawingImageUuid.toString())
      bindString(3, imageUuid.toString())
      bindString(4, label)
      // Float to Double widening is exact, so the mapper's toFloat gets back the same value.
      bindDouble(5, left.toDouble())
      bindDouble(6, top.toDouble())
      bindDouble(7, right.toDouble())
      bindDouble(8, bottom.toDouble())
      bindDouble(9, rotation.toDouble())
      // toLong keeps the sign: a negative Int such as -1 is stored as -1, and toInt restores it.
      bindLong(10, color.toLong())
      bindDouble(11, scale.toDouble())
      bindBoolean(12, flipped)
      bindString(13, setting?.toString())
      bindString(14, extra)
    }
    notifyQueries(968233485) { emit -> emit("groupTitleNoteEditInfo") }
  }

  /**
   * Positional insert of seven values in the table's column order. Unlike insertNoteOcrInfo, it
   * has no OR REPLACE, so a conflicting row makes it fail.
   */
  public fun insertGroupTitleNoteOcrInfo(
    groupUuid: ParcelableUuid2,
    requestUuid: ClientId?,
    contentImageUuid: NoteId,
    text: String,
    language: Locale?,
    confidence: Float?,
    ocrRunsCnt: Int?,
  ) {
    driver.execute(1110970027, "INSERT INTO groupTitleNoteOcrInfo VALUES (?, ?, ?, ?, ?, ?, ?)", 7) {
      bindString(0, groupUuid.toString())
      bindString(1, requestUuid?.toString())
      bindString(2, contentImageUuid.toString())
      bindString(3, text)
      // The Locale is stored as its language tag, e.g. Locale.US as "en-US"; Locale.forLanguageTag
      // reads it back, as the debug query does.
      bindString(4, language?.toLanguageTag())
      bindDouble(5, confidence?.toDouble())
      bindLong(6, ocrRunsCnt?.toLong())
    }
    notifyQueries(1110970027) { emit -> emit("groupTitleNoteOcrInfo") }
  }

  /** NoteOcrInfo.sq:insertOcrInfo, a note's recognised text: an OCR run gives the runs so far, an import stores the archive's without. */
  public fun insertNoteOcrInfo(
    noteUuid: SyncId,
    requestUuid: ClientId?,
    contentImageUuid: NoteId,
    text: String,
    language: Locale?,
    confidence: Float?,
    ocrRunsCnt: Int? = null,
  ) {
    // OR REPLACE deletes a row that clashes on a unique or primary key and writes this one, so
    // writing again for a keyed row overwrites it instead of failing. The named column list keeps
    // the binding order independent of the table's column order.
    driver.execute(-1238071570, "INSERT OR REPLACE INTO noteOcrInfo (noteUuid, requestUuid, contentImageUuid, text, language, confidence, ocrRunsCnt) VALUES (?, ?, ?, ?, ?, ?, ?)", 7) {
      bindString(0, noteUuid.toString())
      bindString(1, requestUuid?.toString())
      bindString(2, contentImageUuid.toString())
      bindString(3, text)
      bindString(4, language?.toLanguageTag())
      bindDouble(5, confidence?.toDouble())
      bindLong(6, ocrRunsCnt?.toLong())
    }
    notifyQueries(-1238071570) { emit -> emit("noteOcrInfo") }
  }

  public fun deleteNoteEditInfo(noteUuid: SyncId) {
    // Removes every row for the note. A note with none is a no-op, yet noteEditInfo listeners are
    // still notified.
    driver.execute(48095299, "DELETE FROM noteEditInfo WHERE noteUuid = ?", 1) {
      bindString(0, noteUuid.toString())
    }
    notifyQueries(48095299) { emit -> emit("noteEditInfo") }
  }

  // Reads the whole noteEditInfo row, in the table's column order.
  private val editInfoMapper: (SqlCursor) -> NoteEditInfo = { cursor -> NoteEditInfo(SyncId(cursor.getString(0)!!), cursor.getLong(1)?.toInt(), TagId(cursor.getString(2)!!), ResourceId(cursor.getString(3)!!), cursor.getString(4), cursor.getDouble(5)!!.toFloat(), cursor.getDouble(6)!!.toFloat(), cursor.getDouble(7)!!.toFloat(), cursor.getDouble(8)!!.toFloat(), cursor.getDouble(9)!!.toFloat(), cursor.getLong(10)!!.toInt(), cursor.getDouble(11)!!.toFloat(), cursor.getBoolean(12)!!, TextAlignment.valueOf(cursor.getString(13)!!), cursor.getString(14)!!) }

  /**
   * Returns an EditInfoQuery for the board whose rows editInfoMapper reads; selectByNote builds
   * the same kind of query for one note.
   */
  public fun selectByBoard(boardUuid: ItemId): Query<NoteEditInfo> {
    val rowMapper = editInfoMapper
    return EditInfoQuery(this, boardUuid) { cursor -> rowMapper(cursor) }
  }

  /**
   * With OR IGNORE, a row that clashes with an existing one on a key is skipped silently, and the
   * first row's timestamp, service and client stay. notifyQueries still runs either way.
   */
  public fun insertOcrRequest(
    uuid: ClientId,
    timestamp: Instant,
    service: String,
    client: String,
  ) {
    driver.execute(-908786632, """
    |INSERT OR IGNORE INTO ocrRequest
    |VALUES (?, ?, ?, ?)
    """.trimMargin(), 4) {
      bindString(0, uuid.toString())
      // Sub-millisecond precision is dropped: Instant.ofEpochSecond(1, 500_999_999) is stored as
      // 1500 and read back as 1.5 s.
      bindLong(1, timestamp.toEpochMilli())
      bindString(2, service)
      bindString(3, client)
    }
    notifyQueries(-908786632) { emit -> emit("ocrRequest") }
  }

  /** OcrRequest.sq:selectOcrRequest, one OCR request by its id. */
  public fun selectOcrRequest(uuid: ClientId): Query<OcrRequest> = object : Query<OcrRequest>({ cursor ->
    OcrRequest(ClientId(cursor.getString(0)!!), Instant.ofEpochMilli(cursor.getLong(1)!!), cursor.getString(2)!!, cursor.getString(3)!!)
  }) {
    // ocrRequest.* is read by position, so the mapper relies on the column order uuid, timestamp,
    // service, client, the same order insertOcrRequest binds. An unknown id gives no row.
    override fun <R> execute(mapper: (SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>): app.cash.sqldelight.db.QueryResult<R> =
      driver.executeQuery(51224599, "SELECT ocrRequest.* FROM ocrRequest WHERE uuid = ?", mapper, 1) {
        bindString(0, uuid.toString())
      }

    // Only writes to ocrRequest re-run this query, such as insertOcrRequest and the delete methods
    // above.
    override fun addListener(listener: Listener) = driver.addListener("ocrRequest", listener = listener)

    override fun removeListener(listener: Listener) = driver.removeListener("ocrRequest", listener = listener)

    override fun toString(): String = "OcrRequest.sq:selectOcrRequest"
  }

  /** The note's OCR record with the request that made it and the image the note shows now (note debug screen). */
  public fun selectNoteOcrInfoForDebug(noteUuid: SyncId): Query<SelectNoteOcrInfoForDebug> = object : Query<SelectNoteOcrInfoForDebug>({ cursor ->
    SelectNoteOcrInfoForDebug(NoteId(cursor.getString(0)!!), cursor.getString(1)?.let(::ClientId), SyncId(cursor.getString(2)!!), cursor.getString(3)!!,
      cursor.getString(4)?.let(Locale::forLanguageTag), cursor.getDouble(5)?.toFloat(), cursor.getLong(6)?.toInt(), ClientId(cursor.getString(7)!!),
      Instant.ofEpochMilli(cursor.getLong(8)!!), cursor.getString(9)!!, cursor.getString(10)!!, SyncId(cursor.getString(11)!!))
  }) {
    // The INNER JOINs drop the row when the OCR record's requestUuid is NULL, when its request was
    // deleted, or when the note row is gone. The last column puts the note's current image next to
    // the one the text was read from, so the two can be compared.
    override fun <R> execute(mapper: (SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>): app.cash.sqldelight.db.QueryResult<R> =
      driver.executeQuery(null, """
        |SELECT noteOcrInfo.noteUuid, noteOcrInfo.requestUuid, noteOcrInfo.contentImageUuid, noteOcrInfo.text, noteOcrInfo.language,
        |  noteOcrInfo.confidence, noteOcrInfo.ocrRunsCnt, ocrRequest.uuid, ocrRequest.timestamp, ocrRequest.service, ocrRequest.client,
        |  note.contentImageUuid
        |FROM noteOcrInfo
        |INNER JOIN ocrRequest ON noteOcrInfo.requestUuid = ocrRequest.uuid
        |INNER JOIN note ON noteOcrInfo.noteUuid = note.uuid
        |WHERE noteOcrInfo.noteUuid = ?
        """.trimMargin(), mapper, 1) {
        bindString(0, noteUuid.toString())
      }

    // Listens on all three joined tables, since a change in any of them can add, drop or alter the
    // row.
    override fun addListener(listener: Listener) = driver.addListener("noteOcrInfo", "ocrRequest", "note", listener = listener)

    override fun removeListener(listener: Listener) = driver.removeListener("noteOcrInfo", "ocrRequest", "note", listener = listener)
  }

  /** OcrRequest.sq:selectOcrRequestsForExport, the OCR requests of a board's notes and group title notes. */
  public fun selectOcrRequestsForExport(boardUuid: ItemId): Query<OcrRequest> = object : Query<OcrRequest>({ cursor ->
    OcrRequest(ClientId(cursor.getString(0)!!), Instant.ofEpochMilli(cursor.getLong(1)!!), cursor.getString(2)!!, cursor.getString(3)!!)
  }) {
    // A request used by both notes and group title notes of the board still comes back once,
    // because the outer query walks ocrRequest rows and only tests membership. NULL requestUuids
    // in the lists never equal a uuid, so they match nothing.
    override fun <R> execute(mapper: (SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>): app.cash.sqldelight.db.QueryResult<R> =
      driver.executeQuery(51224598, """SELECT ocrRequest.*
FROM ocrRequest
WHERE
    uuid IN (
        SELECT DISTINCT noteOcrInfo.requestUuid
        FROM noteOcrInfo
        INNER JOIN note ON note.uuid = noteOcrInfo.noteUuid
        INNER JOIN `group` ON `group`.uuid = note.groupUuid
        WHERE `group`.boardUuid = ?
    ) OR
    uuid IN (
        SELECT DISTINCT groupTitleNoteOcrInfo.requestUuid
        FROM groupTitleNoteOcrInfo
        INNER JOIN `group` ON `group`.uuid = groupTitleNoteOcrInfo.groupUuid
        WHERE `group`.boardUuid = ?
    )""", mapper, 2) {
        // The board id appears as a placeholder twice, once per subquery, so it is bound at
        // indexes 0 and 1.
        bindString(0, boardUuid.toString())
        bindString(1, boardUuid.toString())
      }

    // A note moving to another group, or a group to another board, changes which requests belong,
    // so every table in the SQL is watched.
    override fun addListener(listener: Listener) =
      driver.addListener("ocrRequest", "noteOcrInfo", "note", "group", "groupTitleNoteOcrInfo", listener = listener)

    override fun removeListener(listener: Listener) =
      driver.removeListener("ocrRequest", "noteOcrInfo", "note", "group", "groupTitleNoteOcrInfo", listener = listener)

    override fun toString(): String = "OcrRequest.sq:selectOcrRequestsForExport"
  }

  /**
   * Takes the same 15 columns in the same order as insertGroupTitleNoteEditInfo. With OR REPLACE,
   * saving an edit again replaces the clashing row instead of failing.
   */
  public fun insertOrReplaceNoteEditInfo(
    noteUuid: SyncId,
    pageNumber: Int?,
    drawingImageUuid: TagId,
    imageUuid: ResourceId,
    label: String?,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    rotation: Float,
    color: Int,
    scale: Float,
    flipped: Boolean,
    setting: TextAlignment?,
    extra: String?,
  ) {
    driver.execute(503239936,
        "INSERT OR REPLACE INTO noteEditInfo VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 15) {
      bindString(0, noteUuid.toString())
      bindLong(1, pageNumber?.toLong())
      bindString(2, drawingImageUuid.toString())
      bindString(3, imageUuid.toString())
      bindString(4, label)
      bindDouble(5, left.toDouble())
      bindDouble(6, top.toDouble())
      bindDouble(7, right.toDouble())
      bindDouble(8, bottom.toDouble())
      bindDouble(9, rotation.toDouble())
      bindLong(10, color.toLong())
      bindDouble(11, scale.toDouble())
      bindBoolean(12, flipped)
      bindString(13, setting?.toString())
      bindString(14, extra)
    }
    notifyQueries(503239936) { emit -> emit("noteEditInfo") }
  }

  /**
   * Uses the same mapper and query class as selectByBoard, keyed by one note instead of a board.
   */
  public fun selectByNote(noteUuid: SyncId): Query<NoteEditInfo> {
    val rowMapper = editInfoMapper
    return EditInfoQuery(this, noteUuid) { cursor -> rowMapper(cursor) }
  }

  /** Note.sq:selectAllContentUuids, every note's content image (ResourceCleaner keeps these files). */
  public fun selectAllContentUuids(): Query<UUID> = Query(-1657849596, arrayOf("note"), driver, "Note.sq",
      "selectAllContentUuids", "SELECT contentImageUuid FROM note") { UUID.fromString(it.getString(0)!!) }

  /** NoteEditInfo.sq:selectAllUuids, the drawing and image of every note edit. */
  public fun selectAllNoteEditInfoUuids(): Query<EditInfoUuids> = Query(1404931019, arrayOf("noteEditInfo"), driver,
      "NoteEditInfo.sq", "selectAllUuids", "SELECT drawingImageUuid, imageUuid FROM noteEditInfo") {
    // UUID.fromString throws IllegalArgumentException if a stored id is not in UUID text form, and
    // the exception propagates out of the read.
    EditInfoUuids(UUID.fromString(it.getString(0)!!), UUID.fromString(it.getString(1)!!))
  }

  /** GroupTitleNoteEditInfo.sq:selectAllUuids, the drawing and image of every group title note edit. */
  public fun selectAllGroupTitleNoteEditInfoUuids(): Query<EditInfoUuids> = Query(-1799278268,
      arrayOf("groupTitleNoteEditInfo"), driver, "GroupTitleNoteEditInfo.sq", "selectAllUuids",
      "SELECT drawingImageUuid, imageUuid FROM groupTitleNoteEditInfo") {
    EditInfoUuids(UUID.fromString(it.getString(0)!!), UUID.fromString(it.getString(1)!!))
  }

  /** Note.sq:selectTotalCount, the number of notes on all boards. */
  public fun selectTotalCount(): Query<Long> = Query(-1048365590, arrayOf("note"), driver, "Note.sq",
      "selectTotalCount", "SELECT count(*) FROM note") { it.getLong(0)!! }

  /** Note.sq:selectNoteTexts, every note's typed, edited and recognised text with its board. */
  public fun selectNoteTexts(): Query<SelectNoteTexts> = Query(-1523958147,
      arrayOf("note", "group", "noteEditInfo", "noteOcrInfo"), driver, "Note.sq", "selectNoteTexts", """
      |SELECT `group`.boardUuid, note.userProvidedText, noteEditInfo.text, noteOcrInfo.text
      |FROM note
      |JOIN `group` ON `group`.uuid = note.groupUuid
      |LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid
      |LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid
      """.trimMargin()) { SelectNoteTexts(ItemId(it.getString(0)!!), it.getString(1), it.getString(2), it.getString(3)) }

  /** Note.sq:selectUuidsByBoardUuids, the notes on the given boards. */
  public fun selectUuidsByBoardUuids(boardUuids: Collection<ItemId>): Query<SyncId> = object : Query<SyncId>({ SyncId(it.getString(0)!!) }) {
    // createArguments(n) builds a parenthesised list of n placeholders, e.g. two boards give IN
    // (?, ?). Because the SQL text changes with the count, no identifier is passed.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
      |SELECT note.uuid FROM note
      |JOIN `group` ON `group`.uuid = note.groupUuid
      |WHERE `group`.boardUuid IN ${createArguments(boardUuids.size)}
      """.trimMargin(), mapper, boardUuids.size) {
      // Binds each id at its iteration position: for boards [A, B], A goes to index 0 and B to
      // index 1.
      boardUuids.forEachIndexed { index, uuid -> bindString(index, uuid.toString()) }
    }
    // The SQL reads only note and group, so only those two tables are watched.
    override fun addListener(listener: Query.Listener) = driver.addListener("note", "group", listener = listener)
    override fun removeListener(listener: Query.Listener) = driver.removeListener("note", "group", listener = listener)
  }

  /** The places (localities) where the board's captures were taken, as the PDF export names them. */
  public fun observeTags(boardUuid: ItemId): Query<String> = object : Query<String>({ it.getString(0)!! }) {
    // Gives one row per joined placemark, oldest capture first, so a locality found on several
    // captures repeats; NULL localities are filtered out.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
      |SELECT placemark.locality FROM capture
      |JOIN placemark ON placemark.captureUuid = capture.uuid
      |WHERE capture.boardUuid = ? AND placemark.locality IS NOT NULL
      |ORDER BY capture.captureDate
      """.trimMargin(), mapper, 1) {
      bindString(0, boardUuid.toString())
    }
    override fun addListener(listener: Query.Listener) = driver.addListener("capture", "placemark", listener = listener)
    override fun removeListener(listener: Query.Listener) = driver.removeListener("capture", "placemark", listener = listener)
  }

  /** Note.sq:selectNoteForUser: whether the note is on a board of this user (or, signed out, of no user). */
  public fun selectNoteForUser(noteUuid: AbstractId, userId: AbstractId?): Query<Boolean> = object : Query<Boolean>({ it.getBoolean(0)!! }) {
    // SQL's = never matches NULL, so a null userId switches the operator to IS, and the bound NULL
    // then matches boards whose userId is NULL. COUNT(...) > 0 always yields exactly one row,
    // false when the note does not exist.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
      |SELECT COUNT(note.uuid) > 0 FROM note
      |JOIN `group` ON `group`.uuid = note.groupUuid
      |JOIN board ON board.uuid = `group`.boardUuid
      |WHERE note.uuid = ? AND board.userId ${if (userId == null) "IS" else "="} ?
      """.trimMargin(), mapper, 2) {
      bindString(0, noteUuid.toString())
      bindString(1, userId?.toString())
    }
    override fun addListener(listener: Query.Listener) = driver.addListener("note", "group", "board", listener = listener)
    override fun removeListener(listener: Query.Listener) = driver.removeListener("note", "group", "board", listener = listener)
  }
}
