/*
 * Runs one of eight single-note lookups, chosen by queryKind, on the driver exposed as
 * queries.database, always binding the note id as its only parameter. The SQL in execute, the
 * tables in addListener and removeListener, and the name in toString come from three matching when
 * blocks. A new kind needs an arm in each, with the same tables in add and remove. Kinds 0 to 6
 * have their own statements, and any other value falls to plain select. The caller's mapper must
 * read the columns the chosen statement returns.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.geo.SyncId

/**
 * One of the single-note queries of Note.sq; [queryKind] selects which one this instance runs.
 */
public class NoteQuery<out T : Any>(
  private val queries: NoteDao,
  public val uuid: SyncId,
  mapper: (SqlCursor) -> T,
  public val queryKind: Int,
) : Query<T>(mapper) {
  // The trailing tag only picks the query: a Char runs Note.sq:select, a Byte Note.sq:noteWithGroup.
  @Suppress("UNCHECKED_CAST")
  public constructor(queries: NoteDao, uuid: SyncId, mapper: NoteCursorMapper, tag: Char) :
      this(queries, uuid, mapper as (SqlCursor) -> T, 7)

  /**
   * queryKind is fixed by which constructor runs. The mapper cast is unchecked, so T must be the
   * type that NoteCursorMapper produces.
   */
  @Suppress("UNCHECKED_CAST")
  public constructor(queries: NoteDao, uuid: SyncId, mapper: NoteCursorMapper, tag: Byte) :
      this(queries, uuid, mapper as (SqlCursor) -> T, 1)

  /**
   * Each kind listens on the tables its statement reads. For example, kind 0 joins board, so
   * renaming the board re-runs it.
   */
  public override fun addListener(listener: Query.Listener) {
    when (queryKind) {
      0 -> queries.database.addListener(*arrayOf("board", "note", "group"), listener = listener)
      1 -> queries.database.addListener(*arrayOf("note", "group"), listener = listener)
      2 -> queries.database.addListener(*arrayOf("group", "note"), listener = listener)
      3 -> queries.database.addListener(*arrayOf("note"), listener = listener)
      4 -> queries.database.addListener(*arrayOf("note"), listener = listener)
      5 -> queries.database.addListener(*arrayOf("note"), listener = listener)
      6 -> queries.database.addListener(*arrayOf("capture", "note"), listener = listener)
      else -> queries.database.addListener(*arrayOf("note"), listener = listener)
    }
  }

  public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (queryKind) {
    // The two INNER JOINs yield nothing when the note's group or board row is missing.
    0 -> queries.database.executeQuery(1795515041, """
    |SELECT board.uuid, board.name
    |FROM note
    |INNER JOIN `group` ON note.groupUuid = `group`.uuid
    |INNER JOIN board ON `group`.boardUuid = board.uuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }

    // note.* comes first, so groupName is the column after the last note column, and its index
    // shifts if the note table gains columns.
    1 -> queries.database.executeQuery(1359626471,
        """
    |SELECT note.*, `group`.name AS groupName
    |FROM note
    |INNER JOIN `group` ON `group`.uuid = note.groupUuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }

    2 -> queries.database.executeQuery(1818755461,
        """
    |SELECT `group`.boardUuid
    |FROM note
    |INNER JOIN `group` ON `group`.uuid = note.groupUuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }

    3 -> queries.database.executeQuery(-613548807, "SELECT contentImageUuid FROM note WHERE uuid = ?", mapper,
        1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }

    4 -> queries.database.executeQuery(239246297, "SELECT engineUuid FROM note WHERE uuid = ?", mapper, 1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }

    5 -> queries.database.executeQuery(-815847301,
        "SELECT uuid, groupUuid, captureUuid, engineUuid FROM note WHERE uuid = ?", mapper, 1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }

    // The INNER JOIN drops a note with no matching capture, so such a note gives no row here while
    // kind 5 still finds it.
    6 -> queries.database.executeQuery(581483507,
        """
    |SELECT
    |    engineUuid,
    |    capture.uuid AS captureUuid,
    |    capture.noteDetectionResult
    |FROM note
    |INNER JOIN capture ON capture.uuid = captureUuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }

    else -> queries.database.executeQuery(1301520796, "SELECT * FROM note WHERE uuid = ?", mapper, 1) {
      bindString(0, this@NoteQuery.uuid.toString())
    }
  }

  /**
   * Must name the same tables as addListener for each kind, or a listener stays registered on a
   * table.
   */
  public override fun removeListener(listener: Query.Listener) {
    when (queryKind) {
      0 -> queries.database.removeListener(*arrayOf("board", "note", "group"), listener = listener)
      1 -> queries.database.removeListener(*arrayOf("note", "group"), listener = listener)
      2 -> queries.database.removeListener(*arrayOf("group", "note"), listener = listener)
      3 -> queries.database.removeListener(*arrayOf("note"), listener = listener)
      4 -> queries.database.removeListener(*arrayOf("note"), listener = listener)
      5 -> queries.database.removeListener(*arrayOf("note"), listener = listener)
      6 -> queries.database.removeListener(*arrayOf("capture", "note"), listener = listener)
      else -> queries.database.removeListener(*arrayOf("note"), listener = listener)
    }
  }

  /**
   * The else arm, reached through the Char constructor's kind 7, is Note.sq:select.
   */
  public override fun toString(): String = when (queryKind) {
    0 -> "Note.sq:boardUuidAndName"
    1 -> "Note.sq:noteWithGroup"
    2 -> "Note.sq:selectBoardUuid"
    3 -> "Note.sq:selectContentImageUuid"
    4 -> "Note.sq:selectEngineUuid"
    5 -> "Note.sq:selectForDeletion"
    6 -> "Note.sq:selectNoteForEnhance"
    else -> "Note.sq:select"
  }
}
