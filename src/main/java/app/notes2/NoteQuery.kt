package app.notes2

import app.geo.SyncId

/**
 * One of the single-note queries of Note.sq; [queryKind] selects which one this instance runs.
 */
public class NoteQuery(
  private val queries: NoteDao,
  public val uuid: SyncId,
  mapper: an.l_2,
  public val queryKind: Int,
) : w5.c_2(mapper) {
  /**
   * The table list per kind must cover every table that kind's SELECT reads, or changes to the
   * others won't trigger a refresh.
   */
  public override fun a(listener: y5.a_2) {
    when (queryKind) {
      0 -> (queries.o as z5.f_2).h(arrayOf("board", "note", "group"), listener)
      1 -> (queries.o as z5.f_2).h(arrayOf("note", "group"), listener)
      2 -> (queries.o as z5.f_2).h(arrayOf("group", "note"), listener)
      3 -> (queries.o as z5.f_2).h(arrayOf("note"), listener)
      4 -> (queries.o as z5.f_2).h(arrayOf("note"), listener)
      5 -> (queries.o as z5.f_2).h(arrayOf("note"), listener)
      6 -> (queries.o as z5.f_2).h(arrayOf("capture", "note"), listener)
      else -> (queries.o as z5.f_2).h(arrayOf("note"), listener)
    }
  }

  /**
   * Any queryKind outside 0 to 6 falls back to the full-row select.
   */
  public override fun b(mapper: an.l_2): z5.e_2 = when (queryKind) {
    // Inner joins mean a note without a matching group or board yields no row.
    0 -> (queries.o as z5.f_2).U(1795515041, """
    |SELECT board.uuid, board.name
    |FROM note
    |INNER JOIN `group` ON note.groupUuid = `group`.uuid
    |INNER JOIN board ON `group`.boardUuid = board.uuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      // The uuid is bound as bytes from key.encode, not as the string form used by the NoteQueries
      // writers.
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }

    1 -> (queries.o as z5.f_2).U(1359626471,
        """
    |SELECT note.*, `group`.name AS groupName
    |FROM note
    |INNER JOIN `group` ON `group`.uuid = note.groupUuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }

    2 -> (queries.o as z5.f_2).U(1818755461,
        """
    |SELECT `group`.boardUuid
    |FROM note
    |INNER JOIN `group` ON `group`.uuid = note.groupUuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }

    3 -> (queries.o as z5.f_2).U(-613548807, "SELECT contentImageUuid FROM note WHERE uuid = ?", mapper,
        1) {
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }

    4 -> (queries.o as z5.f_2).U(239246297, "SELECT engineUuid FROM note WHERE uuid = ?", mapper, 1) {
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }

    5 -> (queries.o as z5.f_2).U(-815847301,
        "SELECT uuid, groupUuid, captureUuid, engineUuid FROM note WHERE uuid = ?", mapper, 1) {
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }

    // Notes without a matching capture produce no row because of the inner join.
    6 -> (queries.o as z5.f_2).U(581483507,
        """
    |SELECT
    |    engineUuid,
    |    capture.uuid AS captureUuid,
    |    capture.noteDetectionResult
    |FROM note
    |INNER JOIN capture ON capture.uuid = captureUuid
    |WHERE note.uuid = ?
    """.trimMargin(), mapper, 1) {
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }

    else -> (queries.o as z5.f_2).U(1301520796, "SELECT * FROM note WHERE uuid = ?", mapper, 1) {
      bindBytes(0, queries.key.encode(this@NoteQuery.uuid))
    }
  }

  /**
   * Removes the listener from the same tables kind by kind as it was added to, so both lists must
   * change together.
   */
  public override fun f(listener: y5.a_2) {
    when (queryKind) {
      0 -> (queries.o as z5.f_2).R(arrayOf("board", "note", "group"), listener)
      1 -> (queries.o as z5.f_2).R(arrayOf("note", "group"), listener)
      2 -> (queries.o as z5.f_2).R(arrayOf("group", "note"), listener)
      3 -> (queries.o as z5.f_2).R(arrayOf("note"), listener)
      4 -> (queries.o as z5.f_2).R(arrayOf("note"), listener)
      5 -> (queries.o as z5.f_2).R(arrayOf("note"), listener)
      6 -> (queries.o as z5.f_2).R(arrayOf("capture", "note"), listener)
      else -> (queries.o as z5.f_2).R(arrayOf("note"), listener)
    }
  }

  /**
   * Labels name the Note.sq query for each kind and must stay aligned with the kinds in b.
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
