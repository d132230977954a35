package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import java.time.Instant
import app.geo.FolderId
import app.geo.ItemId

/**
 * One adapter class serves every statement binder and row mapper; kind picks the branch and fixes
 * how first and second are cast, so a wrong pairing fails with ClassCastException at invoke time,
 * not at construction. CaptureWriter's queries name it CaptureCursorMapper, BoardQuery2 ThumbnailUuidRowMapper;
 * kinds other than 0-2, 4 and 7 wait in RowAdapterRest.
 */
class RowAdapter(@JvmField val first: Any?, @JvmField val kind: Int, @JvmField val second: Any?) : Function1<Any?, Any?> {

  /**
   * Unlike the primary constructor, this one takes the query before the DAO but stores the DAO as
   * first and the query as second, matching what branch 2 casts.
   */
  constructor(query: BoardQuery2, dao: BoardQueries) : this(dao, 2, query)

  /**
   * input is a SqlStatement for binder kinds and a cursor for mapper kinds; binder branches
   * return whatever bindString returns, mapper branches return the built row.
   */
  override fun invoke(input: Any?): Any? {
  return when (kind) {
    0 -> {
      val dao = first as BoardQueries
      val query = second as BoardQuery<*>
      val stmt = input as SqlPreparedStatement
      stmt.bindString(0, query.boardUuid?.toString())
    }
    1 -> {
      val dao = first as BoardQueries
      val query = second as BoardQuery<*>
      val stmt = input as SqlPreparedStatement
      stmt.bindString(0, query.boardUuid?.toString())
    }
    2 -> {
      val query = second as BoardQuery2
      val dao = first as BoardQueries
      val stmt = input as SqlPreparedStatement
      // Each id gets its own parameter slot in list order, so the statement must have exactly as
      // many placeholders as query.uuids has entries; for an empty list nothing is bound.
      for ((index, id) in query.uuids.withIndex()) {
        stmt.bindString(index, id.toString())
      }
    }
    4 -> {
      val dao = first as BoardQueries
      val query = second as BoardQuery<*>
      val stmt = input as SqlPreparedStatement
      stmt.bindString(0, query.boardUuid?.toString())
    }
    else -> {
      val mapper = first as NoteRowFactory
      val dao = second as CaptureWriter
      val cursor = input as SqlCursor
      mapper(
        FolderId(cursor.getString(0)!!),
        cursor.getString(1),
        Instant.ofEpochMilli(cursor.getLong(2)!!),
        cursor.getLong(3)!!.toInt(),
        cursor.getLong(4)!!.toInt(),
        cursor.getDouble(5)!!,
        cursor.getString(6)!!,
        cursor.getString(7)!!,
        ItemId(cursor.getString(8)!!)
      )
    }
  }
  }
}
