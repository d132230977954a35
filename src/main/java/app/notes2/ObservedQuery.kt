/*
 * Runs a set of fixed SQL reads as observable SQLDelight queries, with one integer `kind` choosing
 * the query. The constructor stores the `queries` object, the `argument` and the `kind`, and hands
 * the row mapper to the `Query` base. `execute` casts `queries` to the type that kind needs,
 * builds the SQL (for some kinds from `argument`) and passes it with a binder object to
 * `board.query`. `addListener` and `removeListener` attach the listener to the tables that the
 * same SQL reads, so a change to those tables can notify the query. `toString` gives the matching
 * query label, and the four `when` blocks must agree for every kind.
 */
package app.notes2

import ap.SqlUtil
import app.note.PromptResult
import app.note.UserId
import app.captures.QueryLambda
import app.geo.ItemId
import app.geo.NoteUuid
import app.sync.ArgsLambda
import app.cash.sqldelight.Query
import app.outcome.Outcome
import app.outcome.SqlCursor
import app.content.ParcelableUuid2
import app.content.ThumbnailUuid

/**
 * One instance is one query: `kind` stays fixed for its lifetime, and every override branches on
 * it, so any kind number not listed anywhere falls through to the `syncedFileInfo` branches.
 */
class ObservedQuery : Query<Any> {
    /**
     * Chooses the tables, the SQL, the casts and the label. The constructors below set kinds 1,
     * 3–11, 15, 16 and 18 themselves; any other kind must come through the primary constructor.
     */
    val kind: Int
    /**
     * Only reached through per-kind casts; for example kinds 0–2 need `BoardQueries`, 14 needs
     * `NoteDao` and 17/18 need `DatabaseQueries`.
     */
    val queries: SqlUtil
    /**
     * Holds either one bound value or a collection, depending on kind. For kinds 0, 3, 12 and 14
     * its size sets both the placeholder list and the parameter count.
     */
    val argument: Any?

    constructor(queries: SqlUtil, argument: Any?, mapper: Function1<SqlCursor, Outcome>, kind: Int) : super(mapper) {
        this.kind = kind
        this.queries = queries
        this.argument = argument
    }

    /**
     * Table names must match the tables the kind's SQL reads. For example, kind 13 joins note,
     * `group`, board, noteEditInfo and noteOcrInfo, so it listens to all five. When the SQL
     * changes, update this list and the one in `removeListener` together.
     */
    override fun addListener(listener: Query.Listener) {
        when (kind) {
            3 -> (queries as CaptureWriter).board.addListener("capture", listener = listener)
            5 -> (queries as NoteQueries).board.addListener("groupTitleNoteEditInfo", listener = listener)
            7 -> (queries as NoteQueries).board.addListener("groupTitleNoteOcrInfo", listener = listener)
            10 -> (queries as NoteQueries).board.addListener("noteEditInfo", listener = listener)
            14 -> (queries as NoteDao).board.addListener("note", listener = listener)
            16 -> (queries as CaptureWriter).board.addListener("placemark", "capture", listener = listener)
            // Both survey queries read only surveyResult, so they share one registration.
            17, 18 -> (queries as DatabaseQueries).board.addListener("surveyResult", listener = listener)
            // All three board queries read only the board table.
            0, 1, 2 -> (queries as BoardQueries).board.addListener("board", listener = listener)
            4 -> (queries as NoteQueries).board.addListener("groupTitleNoteEditInfo", "group", listener = listener)
            6 -> (queries as NoteQueries).board.addListener("groupTitleNoteOcrInfo", "group", listener = listener)
            8 -> (queries as GroupDao).board.addListener("groupTitleNote", "group", listener = listener)
            9 -> (queries as NoteQueries).board.addListener("noteEditInfo", "note", "group", listener = listener)
            11 -> (queries as NoteOcrInfoQueries).board.addListener("noteOcrInfo", "note", "group", listener = listener)
            12 -> (queries as NoteDao).board.addListener("note", "noteOcrInfo", "noteEditInfo", listener = listener)
            13 -> (queries as NoteDao).board.addListener("note", "noteOcrInfo", "noteEditInfo", "board", "group", listener = listener)
            15 -> (queries as NoteQueries).board.addListener("ocrRequest", "noteOcrInfo", "note", "group", listener = listener)
            else -> (queries as DatabaseQueries).board.addListener("syncedFileInfo", listener = listener)
        }
    }

    /**
     * `identifier` is null in exactly kinds 0, 2, 3, 12, 13 and 14. Those are the kinds whose SQL
     * text changes with the argument (placeholder count or IS versus =). Every other kind passes a
     * fixed number with a fixed SQL string.
     */
    override fun execute(mapper: Function1<SqlCursor, Outcome>): Outcome = when (kind) {
        // LIMIT 1 returns at most one board uuid, even if several boards share the thumbnail.
        1 -> (queries as BoardQueries).run {
            board.query(
                identifier = -1827056850,
                sql = "SELECT uuid FROM board WHERE thumbnailUuid = ? LIMIT 1",
                mapper = mapper,
                parameters = 1,
                binders = BindLambda(this, 3, this@ObservedQuery)
            )
        }
        // SQL `= NULL` never matches, so a null argument switches the operator. For example, null
        // gives `welcomeBoardID IS ?`, while "abc" gives `welcomeBoardID = ?`. A non-String,
        // non-null argument fails the cast here.
        2 -> ((queries as BoardQueries).board).query(
            identifier = null,
            sql = "SELECT EXISTS (SELECT 1 FROM board WHERE welcomeBoardID ${if ((argument as String?) == null) "IS" else "="} ?)",
            mapper = mapper,
            parameters = 1,
            binders = QueryLambda(24, this@ObservedQuery)
        )
        // The same size feeds the placeholder list and `parameters`, so the count of `?` marks
        // always equals the count the binder is told to fill. Three board uuids mean three
        // placeholders and parameters = 3.
        3 -> (queries as CaptureWriter).run {
            board.query(
                identifier = null,
                sql = "SELECT uuid FROM capture WHERE boardUuid IN ${ap.SqlUtil.createPlaceholders((argument as Collection<*>).size)}",
                mapper = mapper,
                parameters = (argument as Collection<*>).size,
                binders = BindLambda(this@ObservedQuery, 23, this)
            )
        }
        // Filters on the capture's boardUuid, which is why the listener also watches capture and
        // not just placemark.
        16 -> (queries as CaptureWriter).run {
            board.query(
                identifier = -1107975365,
                sql = "SELECT placemark.*\n" +
                    "FROM placemark\n" +
                    "INNER JOIN capture ON placemark.captureUuid = capture.uuid\n" +
                    "WHERE boardUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = SelectLambda(this, 6, this@ObservedQuery)
            )
        }
        // DISTINCT is needed because the joins through noteOcrInfo and note can repeat one request
        // once per matching OCR row.
        15 -> (queries as NoteQueries).run {
            board.query(
                identifier = 195932442,
                sql = "SELECT DISTINCT ocrRequest.uuid\n" +
                    "FROM ocrRequest\n" +
                    "INNER JOIN noteOcrInfo ON noteOcrInfo.requestUuid = ocrRequest.uuid\n" +
                    "INNER JOIN note ON note.uuid = noteOcrInfo.noteUuid\n" +
                    "INNER JOIN `group` ON `group`.uuid = note.groupUuid\n" +
                    "WHERE `group`.boardUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = SelectLambda(this, 4, this@ObservedQuery)
            )
        }
        // Unlike kind 3, the argument must be a Set; passing a List fails the cast.
        0 -> (queries as BoardQueries).run {
            board.query(
                identifier = null,
                sql = "SELECT uuid FROM board WHERE userId IN ${ap.SqlUtil.createPlaceholders((argument as Set<*>).size)}",
                mapper = mapper,
                parameters = (argument as Set<*>).size,
                binders = ArgsLambda(this@ObservedQuery, 19, this)
            )
        }
        // Returns only notes with a favorite time on boards of the given user, newest favorite
        // first. LEFT JOINs keep notes with no edit or OCR row, giving null text. A null user
        // switches to `IS` for the same reason as kind 2.
        13 -> (queries as NoteDao).run {
            board.query(
                identifier = null,
                sql = """
    |SELECT
    |    note.uuid,
    |    note.contentImageUuid,
    |    note.sizeClass,
    |    note.layoutRotation,
    |    note.userProvidedText,
    |    noteOcrInfo.text AS ocrText,
    |    noteEditInfo.text AS digitalText,
    |    note.favoriteTimestamp,
    |    board.uuid,
    |    board.name
    |FROM note
    |INNER JOIN `group` ON note.groupUuid = `group`.uuid
    |INNER JOIN board ON `group`.boardUuid = board.uuid
    |LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
    |LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid
    |WHERE favoriteTimestamp IS NOT NULL AND board.userId ${if ((argument as UserId?) == null) "IS" else "="} ?
    |ORDER BY note.favoriteTimestamp DESC
    """.trimMargin(),
                mapper = mapper,
                parameters = 1,
                binders = NoteLambda(this@ObservedQuery, this, 15)
            )
        }
        // Reaches the board through note and `group`, so edits to either table can change the
        // result set.
        11 -> (queries as NoteOcrInfoQueries).run {
            board.query(
                identifier = 205116417,
                sql = "SELECT noteOcrInfo.*\n" +
                    "FROM noteOcrInfo\n" +
                    "INNER JOIN note ON note.uuid = noteOcrInfo.noteUuid\n" +
                    "INNER JOIN `group` ON `group`.uuid = note.groupUuid\n" +
                    "WHERE `group`.boardUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = ParamLambda(this, this@ObservedQuery, 2)
            )
        }
        // The subquery limits rows to groups whose boardUuid matches. Kind 4 does the same over
        // groupTitleNoteEditInfo.
        6 -> (queries as NoteQueries).run {
            board.query(
                identifier = 554568900,
                sql = "SELECT * FROM groupTitleNoteOcrInfo WHERE groupUuid IN (SELECT uuid FROM `group` WHERE boardUuid = ?)",
                mapper = mapper,
                parameters = 1,
                binders = RowLambda(this, 15, this@ObservedQuery)
            )
        }
        // Direct lookup by group; unlike kind 6, no `group` table listener is needed.
        7 -> (queries as NoteQueries).run {
            board.query(
                identifier = 559289437,
                sql = "SELECT * FROM groupTitleNoteOcrInfo WHERE groupUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = RowLambda(this, 16, this@ObservedQuery)
            )
        }
        // Same shape as kind 6 but reads the edit-info table.
        4 -> (queries as NoteQueries).run {
            board.query(
                identifier = -300624222,
                sql = "SELECT * FROM groupTitleNoteEditInfo WHERE groupUuid IN (SELECT uuid FROM `group` WHERE boardUuid = ?)",
                mapper = mapper,
                parameters = 1,
                binders = RowLambda(this, 11, this@ObservedQuery)
            )
        }
        5 -> (queries as NoteQueries).run {
            board.query(
                identifier = -295903685,
                sql = "SELECT * FROM groupTitleNoteEditInfo WHERE groupUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = RowLambda(this, 12, this@ObservedQuery)
            )
        }
        // Keyed by one note uuid, so it watches only noteEditInfo, not note or `group`.
        10 -> (queries as NoteQueries).run {
            board.query(
                identifier = 477532052,
                sql = "SELECT * FROM noteEditInfo WHERE noteUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = RowLambda(
                    this,
                    28,
                    this@ObservedQuery
                )
            )
        }
        // Board-wide form of kind 10, joining through note and `group`.
        9 -> (queries as NoteQueries).run {
            board.query(
                identifier = 1439442769,
                sql = "SELECT noteEditInfo.*\n" +
                    "FROM noteEditInfo\n" +
                    "INNER JOIN note ON note.uuid = noteEditInfo.noteUuid\n" +
                    "INNER JOIN `group` ON `group`.uuid = note.groupUuid\n" +
                    "WHERE `group`.boardUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = RowLambda(this, 27, this@ObservedQuery)
            )
        }
        // Board-wide groupTitleNote rows, found by group membership.
        8 -> (queries as GroupDao).run {
            board.query(
                identifier = -1410277222,
                sql = "SELECT * FROM groupTitleNote WHERE groupUuid IN (SELECT uuid FROM `group` WHERE boardUuid = ?)",
                mapper = mapper,
                parameters = 1,
                binders = RowLambda(this, 21, this@ObservedQuery)
            )
        }
        // The argument must be exactly an ArrayList, and its size sets both the placeholders and
        // `parameters`.
        14 -> (queries as NoteDao).run {
            board.query(
                identifier = null,
                sql = "SELECT uuid FROM note WHERE uuid IN ${ap.SqlUtil.createPlaceholders((argument as ArrayList<*>).size)}",
                mapper = mapper,
                parameters = (argument as ArrayList<*>).size,
                binders = SelectLambda(this@ObservedQuery, this)
            )
        }
        // EXISTS yields a single 0/1 row, so the inner LIMIT 1 only stops the scan early.
        17 -> ((queries as DatabaseQueries).board).query(
            identifier = 212798686,
            sql = "SELECT EXISTS (SELECT 1 FROM surveyResult WHERE surveyId = ? LIMIT 1)",
            mapper = mapper,
            parameters = 1,
            binders = QueryLambda(28, this@ObservedQuery)
        )
        // With the argument fixed by the kind 18 constructor to PromptResult.Skipped, this finds
        // the newest prompt time whose result was anything but Skipped.
        18 -> (queries as DatabaseQueries).run {
            board.query(
                identifier = -1736366728,
                sql = "SELECT prompTime FROM surveyResult WHERE promptResult != ? ORDER BY prompTime DESC LIMIT 1",
                mapper = mapper,
                parameters = 1,
                binders = SelectLambda(this, 8, this@ObservedQuery)
            )
        }
        // Selects notes of the given captures that have no usable edit text, no userProvidedText,
        // and no noteOcrInfo row at all. The LEFT JOIN leaves noteOcrInfo.noteUuid null exactly
        // when no OCR row exists.
        12 -> (queries as NoteDao).run {
            board.query(
                identifier = null,
                sql = """
          |SELECT uuid
          |FROM note
          |LEFT JOIN noteOcrInfo ON note.uuid = noteOcrInfo.noteUuid
          |LEFT JOIN noteEditInfo ON note.uuid = noteEditInfo.noteUuid
          |WHERE captureUuid IN ${ap.SqlUtil.createPlaceholders((argument as Set<*>).size)} AND (
          |    (noteEditInfo.text IS NULL OR noteEditInfo.text = "") AND
          |    userProvidedText IS NULL AND
          |    noteOcrInfo.noteUuid IS NULL
          |)
          """.trimMargin(),
                mapper = mapper,
                parameters = (argument as Set<*>).size,
                binders = NoteLambda(this@ObservedQuery, this, 5)
            )
        }
        else -> (queries as DatabaseQueries).run {
            // Fallback for every kind not matched above, including unlisted numbers.
            board.query(
                identifier = -1714470079,
                sql = "SELECT * FROM syncedFileInfo WHERE boardUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = SelectLambda(this, 11, this@ObservedQuery)
            )
        }
    }

    /**
     * Must remove from the same tables that `addListener` used for this kind. Otherwise the
     * listener stays attached to a table it was never meant to keep watching.
     */
    override fun removeListener(listener: Query.Listener) {
        when (kind) {
            3 -> (queries as CaptureWriter).board.removeListener("capture", listener = listener)
            5 -> (queries as NoteQueries).board.removeListener("groupTitleNoteEditInfo", listener = listener)
            7 -> (queries as NoteQueries).board.removeListener("groupTitleNoteOcrInfo", listener = listener)
            10 -> (queries as NoteQueries).board.removeListener("noteEditInfo", listener = listener)
            14 -> (queries as NoteDao).board.removeListener("note", listener = listener)
            16 -> (queries as CaptureWriter).board.removeListener("placemark", "capture", listener = listener)
            17, 18 -> (queries as DatabaseQueries).board.removeListener("surveyResult", listener = listener)
            0, 1, 2 -> (queries as BoardQueries).board.removeListener("board", listener = listener)
            4 -> (queries as NoteQueries).board.removeListener("groupTitleNoteEditInfo", "group", listener = listener)
            6 -> (queries as NoteQueries).board.removeListener("groupTitleNoteOcrInfo", "group", listener = listener)
            8 -> (queries as GroupDao).board.removeListener("groupTitleNote", "group", listener = listener)
            9 -> (queries as NoteQueries).board.removeListener("noteEditInfo", "note", "group", listener = listener)
            11 -> (queries as NoteOcrInfoQueries).board.removeListener("noteOcrInfo", "note", "group", listener = listener)
            12 -> (queries as NoteDao).board.removeListener("note", "noteOcrInfo", "noteEditInfo", listener = listener)
            13 -> (queries as NoteDao).board.removeListener("note", "noteOcrInfo", "noteEditInfo", "board", "group", listener = listener)
            15 -> (queries as NoteQueries).board.removeListener("ocrRequest", "noteOcrInfo", "note", "group", listener = listener)
            else -> (queries as DatabaseQueries).board.removeListener("syncedFileInfo", listener = listener)
        }
    }

    /**
     * Labels name the .sq source and query for each kind, so a label points back to the SQL that
     * ran.
     */
    override fun toString(): String = when (kind) {
        1 -> "Board.sq:selectUuidForThumbnail"
        2 -> "Board.sq:welcomeBoardExists"
        3 -> "Capture.sq:selectUuidsForBoards"
        16 -> "Placemark.sq:selectForBoard"
        15 -> "OcrRequest.sq:selectUuidsForBoard"
        0 -> "Board.sq:selectBoardsUuidsForUsers"
        13 -> "Note.sq:selectFavorites"
        11 -> "NoteOcrInfo.sq:selectForBoard"
        6 -> "GroupTitleNoteOcrInfo.sq:getForBoard"
        7 -> "GroupTitleNoteOcrInfo.sq:getForGroup"
        4 -> "GroupTitleNoteEditInfo.sq:getForBoard"
        5 -> "GroupTitleNoteEditInfo.sq:getForGroup"
        8 -> "GroupTitleNote.sq:getForBoard"
        10 -> "NoteEditInfo.sq:select"
        9 -> "NoteEditInfo.sq:selectForBoard"
        14 -> "Note.sq:selectUuids"
        17 -> "SurveyResult.sq:hasSurveyBeenPrompted"
        18 -> "SurveyResult.sq:lastPromptedSurvey"
        12 -> "Note.sq:ocrNoteUuidsForCaptures"
        else -> "SyncedFileInfo.sq:getForBoard"
    }

    // The trailing Byte or Char parameter only tells apart overloads that would otherwise clash.
    constructor(queries: NoteQueries, boardUuid: ItemId, mapper: RowLambda, tag: Byte) : super(mapper) {
        this.kind = 6
        this.queries = queries
        this.argument = boardUuid
    }

    /**
     * Kind 15: board-wide OCR request uuids.
     */
    constructor(queries: NoteQueries, boardUuid: ItemId, mapper: QueryLambda) : super(mapper) {
        this.kind = 15
        this.queries = queries
        this.argument = boardUuid
    }

    constructor(queries: NoteQueries, groupUuid: ParcelableUuid2, mapper: RowLambda, tag: Byte) : super(mapper) {
        this.kind = 7
        this.queries = queries
        this.argument = groupUuid
    }

    /**
     * Takes no caller value; the bound argument is always PromptResult.Skipped.
     */
    constructor(queries: DatabaseQueries, mapper: QueryLambda) : super(mapper) {
        this.kind = 18
        this.queries = queries
        this.argument = PromptResult.Skipped
    }

    /**
     * Kind 8: board-wide groupTitleNote rows.
     */
    constructor(queries: GroupDao, boardUuid: ItemId, mapper: RowLambda) : super(mapper) {
        this.kind = 8
        this.queries = queries
        this.argument = boardUuid
    }

    /**
     * With `NoteQueries`, `ItemId` and `RowLambda`, the tag picks the kind: no tag gives 4
     * (groupTitleNoteEditInfo), a Byte gives 6 (groupTitleNoteOcrInfo), and a Char gives 9
     * (noteEditInfo).
     */
    constructor(queries: NoteQueries, boardUuid: ItemId, mapper: RowLambda) : super(mapper) {
        this.kind = 4
        this.queries = queries
        this.argument = boardUuid
    }

    /**
     * Kind 10: edit info for a single note.
     */
    constructor(queries: NoteQueries, noteUuid: NoteUuid, mapper: RowLambda) : super(mapper) {
        this.kind = 10
        this.queries = queries
        this.argument = noteUuid
    }

    /**
     * Without a tag this is kind 5 (edit info per group); with a Byte tag the sibling above gives
     * kind 7 (OCR info per group).
     */
    constructor(queries: NoteQueries, groupUuid: ParcelableUuid2, mapper: RowLambda) : super(mapper) {
        this.kind = 5
        this.queries = queries
        this.argument = groupUuid
    }

    /**
     * Kind 9: noteEditInfo rows for the whole board.
     */
    constructor(queries: NoteQueries, boardUuid: ItemId, mapper: RowLambda, tag: Char) : super(mapper) {
        this.kind = 9
        this.queries = queries
        this.argument = boardUuid
    }

    constructor(queries: NoteOcrInfoQueries, boardUuid: ItemId, mapper: RowLambda) : super(mapper) {
        this.kind = 11
        this.queries = queries
        this.argument = boardUuid
    }

    /**
     * Kind 16: placemarks of all captures on one board.
     */
    constructor(queries: CaptureWriter, boardUuid: ItemId, mapper: SelectLambda) : super(mapper) {
        this.kind = 16
        this.queries = queries
        this.argument = boardUuid
    }

    /**
     * Any Collection is accepted here, matching the `Collection<*>` cast in kind 3.
     */
    constructor(queries: CaptureWriter, boardUuid: Collection<*>, mapper: CaptureLambda) : super(mapper) {
        this.kind = 3
        this.queries = queries
        this.argument = boardUuid
    }

    /**
     * Kind 1: first board uuid with this thumbnail.
     */
    constructor(queries: BoardQueries, thumbnailUuid: ThumbnailUuid, mapper: BoardLambda) : super(mapper) {
        this.kind = 1
        this.queries = queries
        this.argument = thumbnailUuid
    }
}
