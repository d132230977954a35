/*
 * Runs one of thirteen SQLDelight queries over the board table and the group, note, noteEditInfo
 * and noteOcrInfo tables joined to it, chosen by an integer fixed at construction. Each overloaded
 * constructor hardwires that integer from its mapper type and tag, while the primary constructor
 * takes it directly. addListener, execute, removeListener and toString each switch on the same
 * integer, so the table list, SQL text and label for one index have to change together.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.geo.ItemId
import app.sync.DispatchingLambda

public class BoardQuery<out T : Any> : Query<T> {
  // Selects which Board.sq query this instance runs.
  private val queryIndex: Int

  /**
   * Its nested database member receives every executeQuery, addListener and removeListener call
   * made here.
   */
  private val database: BoardQueries

  /**
   * Nullable only through the primary constructor, since every overload takes a non-null ItemId;
   * query 3 reads it to choose between IS and = in its SQL.
   */
  val boardUuid: ItemId?

  public constructor(
    database: BoardQueries,
    boardUuid: ItemId?,
    mapper: (SqlCursor) -> T,
    queryIndex: Int,
  ) : super(mapper) {
    // No range check: any index outside 0 to 11 falls to the else branch of every when and runs
    // the showOcr query, so 13 behaves like 12; indices 3 and 10 are reachable only through this
    // constructor.
    this.queryIndex = queryIndex
    this.database = database
    this.boardUuid = boardUuid
  }

  // The trailing tag parameters below only keep the overloads apart.

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: (SqlCursor) -> T,
  ) : super(mapper) {
    // A plain mapper with no tag selects query 0, the board summary with group and note counts.
    this.queryIndex = 0
    this.database = database
    this.boardUuid = uuid
  }

  /**
   * With NoteRowMapper the tag picks the index: none gives 1, Byte gives 2 and Char gives 11.
   */
  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: NoteRowMapper,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 1
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: NoteRowMapper,
    tag: Byte,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 2
    this.database = database
    this.boardUuid = uuid
  }

  /**
   * With CursorFunction, no tag gives 4, Byte gives 6, Char gives 7 and Int gives 12, the showOcr
   * query.
   */
  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: CursorFunction,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 4
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: NameMapper,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 5
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: CursorFunction,
    tag: Byte,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 6
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: CursorFunction,
    tag: Char,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 7
    this.database = database
    this.boardUuid = uuid
  }

  /**
   * A plain mapper with a Byte tag selects query 8, the whole board row, and with a Char tag query
   * 9, the export summary.
   */
  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: (SqlCursor) -> T,
    tag: Byte,
  ) : super(mapper) {
    this.queryIndex = 8
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: (SqlCursor) -> T,
    tag: Char,
  ) : super(mapper) {
    this.queryIndex = 9
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: NoteRowMapper,
    tag: Char,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 11
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardQueries,
    uuid: ItemId,
    mapper: CursorFunction,
    tag: Int,
  ) : super(mapper as (SqlCursor) -> T) {
    this.queryIndex = 12
    this.database = database
    this.boardUuid = uuid
  }

  /**
   * Registers the listener on exactly the tables the chosen SQL reads, so a write to any of them
   * notifies it; index 3 omits board because its SQL never touches that table.
   */
  public override fun addListener(listener: Query.Listener) {
    when (queryIndex) {
      0 -> database.database.addListener("board", "group", "note", listener = listener)
      1 -> database.database.addListener("board", listener = listener)
      2 -> database.database.addListener("board", listener = listener)
      3 -> database.database.addListener("noteEditInfo", "note",
          "group", listener = listener)
      4 -> database.database.addListener("board", listener = listener)
      5 -> database.database.addListener("board", listener = listener)
      6 -> database.database.addListener("note", "board", "group", listener = listener)
      // Query 7 filters on text held in noteEditInfo and noteOcrInfo, so writes there can change
      // its count too.
      7 -> database.database.addListener("note", "board", "group",
          "noteEditInfo", "noteOcrInfo", listener = listener)
      8 -> database.database.addListener("board", listener = listener)
      9 -> database.database.addListener("board", "note", "group", listener = listener)
      10 -> database.database.addListener("board", listener = listener)
      11 -> database.database.addListener("board", listener = listener)
      else -> database.database.addListener("board", listener = listener)
    }
  }

  /**
   * Hands the SQL for the current index to the driver with a parameter count of 1 and an object
   * cast to SqlPreparedStatement.() -> Unit that fills that one placeholder; the binder argument
   * here is what reads the cursor into R.
   */
  public override fun <R> execute(binder: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (queryIndex) {
    // Example: a board with groups A and B, where A holds 3 notes and B none, gives join rows
    // A-n1, A-n2, A-n3 and B-null, so groupCount is 2 and noteCount is 3 because COUNT skips
    // nulls; with no GROUP BY one row returns even when no board matches, with a null name and
    // both counts 0.
    0 -> database.database.executeQuery(893728527,
        """
    |SELECT
    |    board.name,
    |    board.creationDate,
    |    COUNT(DISTINCT `group`.uuid) AS groupCount,
    |    COUNT(note.uuid) AS noteCount
    |FROM board
    |LEFT JOIN `group` ON `group`.boardUuid = board.uuid
    |LEFT JOIN note ON note.groupUuid = `group`.uuid
    |WHERE board.uuid = ?
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 17, this) as SqlPreparedStatement.() -> Unit)
    1 -> database.database.executeQuery(-2070073856,
        "SELECT uuid, name, creationDate FROM board WHERE uuid = ?", binder, 1,
        DispatchingLambda(this.database, 18, this) as SqlPreparedStatement.() -> Unit)
    2 -> database.database.executeQuery(-470689527,
        "SELECT digitalNoteColor FROM board WHERE uuid = ?", binder, 1,
        DispatchingLambda(this.database, 20, this) as SqlPreparedStatement.() -> Unit)
    // Passes null as its identifier because its SQL text differs with boardUuid; a null boardUuid
    // switches the test to IS, since = against NULL never matches in SQL.
    3 -> database.database.executeQuery(null, """
    |SELECT DISTINCT textTypeface FROM noteEditInfo
    |LEFT JOIN note ON note.uuid = noteEditInfo.noteUuid
    |LEFT JOIN `group` ON `group`.uuid = note.groupUuid
    |WHERE `group`.boardUuid ${if (boardUuid == null) "IS" else "="} ? AND textTypeface IS NOT ""
    """.trimMargin(), binder, 1, DispatchingLambda(this, 21, this.database) as SqlPreparedStatement.() -> Unit)
    4 -> database.database.executeQuery(1298563477,
        "SELECT lastUsedTypefaceId FROM board WHERE uuid = ?", binder, 1,
        DispatchingLambda(this.database, 22, this) as SqlPreparedStatement.() -> Unit)
    5 -> database.database.executeQuery(-1175316421,
        "SELECT name FROM board WHERE uuid = ?", binder, 1, DispatchingLambda(this.database, 23, this) as SqlPreparedStatement.() -> Unit)
    // Same joins as query 0 but returns only the note count; a group without notes adds a null row
    // that COUNT ignores.
    6 -> database.database.executeQuery(717965453,
        """
    |SELECT COUNT(note.uuid)
    |FROM board
    |LEFT JOIN `group` ON `group`.boardUuid = board.uuid
    |LEFT JOIN note ON note.groupUuid = `group`.uuid
    |WHERE board.uuid = ?
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 25, this) as SqlPreparedStatement.() -> Unit)
    // A note counts when any of its three text sources is non-null and non-empty; a row from a
    // group with no notes has all three null and is filtered out.
    7 -> database.database.executeQuery(-461609280,
        """
    |SELECT COUNT(note.uuid)
    |FROM board
    |LEFT JOIN `group` ON `group`.boardUuid = board.uuid
    |LEFT JOIN note ON note.groupUuid = `group`.uuid
    |LEFT JOIN noteEditInfo ON noteEditInfo.noteUuid = note.uuid
    |LEFT JOIN noteOcrInfo ON noteOcrInfo.noteUuid = note.uuid
    |WHERE board.uuid = ? AND (
    |    (note.userProvidedText IS NOT NULL AND length(note.userProvidedText) > 0) OR
    |    (noteEditInfo.text IS NOT NULL AND length(noteEditInfo.text) > 0) OR
    |    (noteOcrInfo.text IS NOT NULL AND length(noteOcrInfo.text) > 0)
    |)
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 26, this) as SqlPreparedStatement.() -> Unit)
    // SELECT * returns columns in the board table's defined order, so the mapper used for index 8
    // depends on that order.
    8 -> database.database.executeQuery(964718992,
        "SELECT * FROM board WHERE uuid = ?", binder, 1, DispatchingLambda(this.database, 27, this) as SqlPreparedStatement.() -> Unit)
    9 -> database.database.executeQuery(1224803136,
        """
    |SELECT
    |    board.uuid,
    |    board.name,
    |    board.thumbnailUuid,
    |    COUNT(note.uuid) AS noteCount
    |FROM board
    |LEFT JOIN `group` ON `group`.boardUuid = board.uuid
    |LEFT JOIN note ON note.groupUuid = `group`.uuid
    |WHERE board.uuid = ?
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 28, this) as SqlPreparedStatement.() -> Unit)
    // Indices 10, 11 and the else branch use RowAdapter instead of DispatchingLambda as the
    // statement-filling object, still with one parameter.
    10 -> database.database.executeQuery(519761496,
        "SELECT syncedHash FROM board WHERE uuid = ?", binder, 1, RowAdapter(this.database, 0,
        this) as SqlPreparedStatement.() -> Unit)
    11 -> database.database.executeQuery(-978572521,
        "SELECT thumbnailUuid FROM board WHERE uuid = ?", binder, 1, RowAdapter(this.database, 1,
        this) as SqlPreparedStatement.() -> Unit)
    else -> database.database.executeQuery(-69307699,
        "SELECT showOcr FROM board WHERE uuid = ?", binder, 1, RowAdapter(this.database, 4, this) as SqlPreparedStatement.() -> Unit)
  }

  /**
   * Must list the same tables as addListener for each index, or the listener stays registered on
   * any table left out here.
   */
  public override fun removeListener(listener: Query.Listener) {
    when (queryIndex) {
      0 -> database.database.removeListener("board", "group", "note", listener = listener)
      1 -> database.database.removeListener("board", listener = listener)
      2 -> database.database.removeListener("board", listener = listener)
      3 -> database.database.removeListener("noteEditInfo", "note",
          "group", listener = listener)
      4 -> database.database.removeListener("board", listener = listener)
      5 -> database.database.removeListener("board", listener = listener)
      6 -> database.database.removeListener("note", "board", "group", listener = listener)
      7 -> database.database.removeListener("note", "board", "group",
          "noteEditInfo", "noteOcrInfo", listener = listener)
      8 -> database.database.removeListener("board", listener = listener)
      9 -> database.database.removeListener("board", "note", "group", listener = listener)
      10 -> database.database.removeListener("board", listener = listener)
      11 -> database.database.removeListener("board", listener = listener)
      else -> database.database.removeListener("board", listener = listener)
    }
  }

  /**
   * Gives the Board.sq file and query label for the current index, which makes a logged query
   * identifiable.
   */
  public override fun toString(): String = when (queryIndex) {
    0 -> "Board.sq:selectBoardForTrelloExport"
    1 -> "Board.sq:selectBoardLayout"
    2 -> "Board.sq:selectDigitalNoteColor"
    3 -> "Board.sq:selectFonts"
    4 -> "Board.sq:selectLastUsedTypefaceId"
    5 -> "Board.sq:selectName"
    6 -> "Board.sq:selectNoteCount"
    7 -> "Board.sq:selectNoteCountWithText"
    8 -> "Board.sq:select"
    9 -> "Board.sq:selectSummaryForMiroExport"
    10 -> "Board.sq:selectSyncedHash"
    11 -> "Board.sq:selectThumbnailUuid"
    else -> "Board.sq:showOcr"
  }
}
