/*
 * Runs one capture query keyed by a single capture id, picked by queryKind, and binds the id as
 * its only parameter. The listener methods register on the tables that kind reads, with placemark
 * added only for kind 2, which left-joins it. Any value other than 0 to 2 runs the plain select.
 */
package app.notes2

import app.geo.FolderId
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.Query

class CaptureQuery : Query<Any> {
  val captureUuid: FolderId
  val database: CaptureWriter
  // Selects which of the capture queries this instance runs.
  val queryKind: Int

  /** queryKind (0 to 3) picks the capture query. */
  constructor(database: CaptureWriter, captureUuid: FolderId, queryKind: Int, mapper: (SqlCursor) -> Any) : super(mapper) {
    // Unlike BoardCaptureQuery, the kind comes before the mapper here.
    this.database = database
    this.captureUuid = captureUuid
    this.queryKind = queryKind
  }

  override fun removeListener(listener: Query.Listener) {
    when (queryKind) {
      // removeListener must name the same tables as addListener for each kind, or the listener
      // stays registered on the tables left out.
      0 -> database.database.removeListener(*arrayOf("capture"), listener = listener)
      1 -> database.database.removeListener(*arrayOf("capture"), listener = listener)
      2 -> database.database.removeListener(*arrayOf("capture", "placemark"), listener = listener)
      else -> database.database.removeListener(*arrayOf("capture"), listener = listener)
    }
  }

  override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
    return when (queryKind) {
      // Yields one row, whose count is 0 when no capture has this uuid, so existence can be tested
      // without reading the capture.
      0 -> database.database.executeQuery(1582171086, """SELECT COUNT(*) FROM capture WHERE uuid = ?""", mapper, 1) {
        bindString(0, captureUuid.toString())
      }
      // Gives no row when the capture does not exist.
      1 -> database.database.executeQuery(2121576369, """SELECT boardUuid FROM capture WHERE uuid = ?""", mapper, 1) {
        bindString(0, captureUuid.toString())
      }
      // A capture without a placemark still gives one row, with its placemark columns null.
      2 -> database.database.executeQuery(-1995937230, """
      |SELECT
      |    capture.uuid,
      |    capture.captureDate,
      |    capture.noteDetectionResult,
      |    capture.width,
      |    capture.height,
      |    capture.boardUuid,
      |    placemark.*
      |FROM capture
      |LEFT JOIN placemark ON capture.uuid = placemark.captureUuid
      |WHERE capture.uuid = ?
      """.trimMargin(), mapper, 1) {
        bindString(0, captureUuid.toString())
      }
      else -> database.database.executeQuery(140382704, """SELECT * FROM capture WHERE uuid = ?""", mapper, 1) {
        bindString(0, captureUuid.toString())
      }
    }
  }

  override fun addListener(listener: Query.Listener) {
    when (queryKind) {
      0 -> database.database.addListener(*arrayOf("capture"), listener = listener)
      1 -> database.database.addListener(*arrayOf("capture"), listener = listener)
      2 -> database.database.addListener(*arrayOf("capture", "placemark"), listener = listener)
      else -> database.database.addListener(*arrayOf("capture"), listener = listener)
    }
  }

  /**
   * An unlisted kind reports select, just as execute runs the plain select for it.
   */
  override fun toString(): String {
    return when (queryKind) {
      0 -> "Capture.sq:captureExists"
      1 -> "Capture.sq:selectBoardUuid"
      2 -> "Capture.sq:selectDetails"
      else -> "Capture.sq:select"
    }
  }
}
