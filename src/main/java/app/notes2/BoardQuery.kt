package app.notes2

import app.geo.ItemId
import app.sync.DispatchingLambda

/**
 * One class serves every Board.sq query; queryIndex picks the SQL, the tables watched and the
 * name, and the three when blocks must stay in step.
 */
public class BoardQuery<out T : Any> : w5.c_2<T> {
  // Selects which Board.sq query this instance runs.
  private val queryIndex: Int

  private val database: BoardDatabase

  /**
   * Nullable only for the general constructor; query 3 then matches with IS instead of =.
   */
  private val boardUuid: ItemId?

  public constructor(
    database: BoardDatabase,
    boardUuid: ItemId?,
    mapper: Function1<*, T>,
    queryIndex: Int,
  ) : super(mapper) {
    // The caller picks the query directly; this is the only way to reach index 3 or 10.
    this.queryIndex = queryIndex
    this.database = database
    this.boardUuid = boardUuid
  }

  // The trailing tag parameters below only keep the overloads apart.

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: DispatchingLambda,
  ) : super(mapper) {
    // Each overload below fixes queryIndex from its mapper type and tag type, so swapping a tag's
    // type runs a different query.
    this.queryIndex = 0
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: NoteRowMapper,
  ) : super(mapper) {
    this.queryIndex = 1
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: NoteRowMapper,
    tag: Byte,
  ) : super(mapper) {
    this.queryIndex = 2
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: CursorFunction,
  ) : super(mapper) {
    this.queryIndex = 4
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: NameMapper,
  ) : super(mapper) {
    this.queryIndex = 5
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: CursorFunction,
    tag: Byte,
  ) : super(mapper) {
    this.queryIndex = 6
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: CursorFunction,
    tag: Char,
  ) : super(mapper) {
    this.queryIndex = 7
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: DispatchingLambda,
    tag: Byte,
  ) : super(mapper) {
    this.queryIndex = 8
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: DispatchingLambda,
    tag: Char,
  ) : super(mapper) {
    this.queryIndex = 9
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: NoteRowMapper,
    tag: Char,
  ) : super(mapper) {
    this.queryIndex = 11
    this.database = database
    this.boardUuid = uuid
  }

  public constructor(
    database: BoardDatabase,
    uuid: ItemId,
    mapper: CursorFunction,
    tag: Int,
  ) : super(mapper) {
    this.queryIndex = 12
    this.database = database
    this.boardUuid = uuid
  }

  /**
   * Registers the listener on the tables the chosen query reads, so a write to any of them re-runs
   * it.
   */
  public override fun a(listener: y5.a_2) {
    when (queryIndex) {
      // Query 0 joins group and note, so changes to either must notify as well as board.
      0 -> (database.o as z5.f_2).h(arrayOf("board", "group", "note"),
          listener)
      1 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
      2 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
      // Query 3 does not read board itself, only noteEditInfo joined through note and group.
      3 -> (database.o as z5.f_2).h(arrayOf("noteEditInfo", "note",
          "group"), listener)
      4 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
      5 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
      6 -> (database.o as z5.f_2).h(arrayOf("note", "board", "group"),
          listener)
      7 -> (database.o as z5.f_2).h(arrayOf("note", "board", "group",
          "noteEditInfo", "noteOcrInfo"), listener)
      8 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
      9 -> (database.o as z5.f_2).h(arrayOf("board", "note", "group"),
          listener)
      10 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
      11 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
      else -> (database.o as z5.f_2).h(arrayOf("board"), listener)
    }
  }

  /**
   * The integer passed first is a fixed identifier per query; query 3 passes null because its SQL
   * text changes with boardUuid.
   */
  public override fun b(binder: Function1<*, *>): z5.e_2 = when (queryIndex) {
    // COUNT(DISTINCT group.uuid) is needed because the note join repeats each group once per note;
    // a board with 2 groups of 3 notes each gives groupCount 2 and noteCount 6.
    0 -> (database.o as z5.f_2).U(893728527,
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
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 17, this))
    1 -> (database.o as z5.f_2).U(-2070073856,
        "SELECT uuid, name, creationDate FROM board WHERE uuid = ?", binder, 1,
        DispatchingLambda(this.database, 18, this))
    2 -> (database.o as z5.f_2).U(-470689527,
        "SELECT digitalNoteColor FROM board WHERE uuid = ?", binder, 1,
        DispatchingLambda(this.database, 20, this))
    // Comparing with = against a null argument never matches in SQL, so a null boardUuid switches
    // the operator to IS.
    3 -> (database.o as z5.f_2).U(null, """
    |SELECT DISTINCT textTypeface FROM noteEditInfo
    |LEFT JOIN note ON note.uuid = noteEditInfo.noteUuid
    |LEFT JOIN `group` ON `group`.uuid = note.groupUuid
    |WHERE `group`.boardUuid ${if (boardUuid == null) "IS" else "="} ? AND textTypeface IS NOT ""
    """.trimMargin(), binder, 1, DispatchingLambda<T>(this, 21, this.database))
    4 -> (database.o as z5.f_2).U(1298563477,
        "SELECT lastUsedTypefaceId FROM board WHERE uuid = ?", binder, 1,
        DispatchingLambda(this.database, 22, this))
    5 -> (database.o as z5.f_2).U(-1175316421,
        "SELECT name FROM board WHERE uuid = ?", binder, 1, DispatchingLambda(this.database, 23,
        this))
    // LEFT JOIN keeps the board row, so a board with no groups or notes counts 0 rather than
    // giving no row.
    6 -> (database.o as z5.f_2).U(717965453,
        """
    |SELECT COUNT(note.uuid)
    |FROM board
    |LEFT JOIN `group` ON `group`.boardUuid = board.uuid
    |LEFT JOIN note ON note.groupUuid = `group`.uuid
    |WHERE board.uuid = ?
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 25, this))
    // A note counts once it has non-empty text from any of the three sources, user text, edited
    // text or OCR text.
    7 -> (database.o as z5.f_2).U(-461609280,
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
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 26, this))
    8 -> (database.o as z5.f_2).U(964718992,
        "SELECT * FROM board WHERE uuid = ?", binder, 1, DispatchingLambda(this.database, 27,
        this))
    // Same joins as query 6, so noteCount is 0 for an empty board.
    9 -> (database.o as z5.f_2).U(1224803136,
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
    """.trimMargin(), binder, 1, DispatchingLambda(this.database, 28, this))
    10 -> (database.o as z5.f_2).U(519761496,
        "SELECT syncedHash FROM board WHERE uuid = ?", binder, 1, RowAdapter(this.database, 0,
        this))
    11 -> (database.o as z5.f_2).U(-978572521,
        "SELECT thumbnailUuid FROM board WHERE uuid = ?", binder, 1, RowAdapter(this.database, 1,
        this))
    else -> (database.o as z5.f_2).U(-69307699,
        "SELECT showOcr FROM board WHERE uuid = ?", binder, 1, RowAdapter(this.database, 4, this))
  }

  /**
   * Mirrors a: removes the listener from the same tables it was added to, so the table lists must
   * match.
   */
  public override fun f(listener: y5.a_2) {
    when (queryIndex) {
      0 -> (database.o as z5.f_2).R(arrayOf("board", "group", "note"),
          listener)
      1 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
      2 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
      3 -> (database.o as z5.f_2).R(arrayOf("noteEditInfo", "note",
          "group"), listener)
      4 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
      5 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
      6 -> (database.o as z5.f_2).R(arrayOf("note", "board", "group"),
          listener)
      7 -> (database.o as z5.f_2).R(arrayOf("note", "board", "group",
          "noteEditInfo", "noteOcrInfo"), listener)
      8 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
      9 -> (database.o as z5.f_2).R(arrayOf("board", "note", "group"),
          listener)
      10 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
      11 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
      else -> (database.o as z5.f_2).R(arrayOf("board"), listener)
    }
  }

  /**
   * Names the query by its Board.sq label; the indices must match those in b.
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
