/*
 * Runs one capture query for a single board, picked by queryKind, with the board id bound as its
 * only parameter. addListener and removeListener register the listener on the tables that kind's
 * SQL reads, capture alone or capture with placemark, so writes to those tables reach it. The
 * three whens must stay in step when a kind is added or changed. Any queryKind other than 0 to 4
 * falls through to the plain select of the board's captures.
 */
package app.notes2

import app.geo.ItemId
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.Query

class BoardCaptureQuery : Query<Any> {
  val boardUuid: ItemId
  val database: CaptureWriter
  // Selects which of the board capture queries this instance runs.
  val queryKind: Int

  /** queryKind (0 to 5) picks the board capture query. */
  constructor(database: CaptureWriter, boardUuid: ItemId, mapper: (SqlCursor) -> Any, queryKind: Int) : super(mapper) {
    // The parameter order here is database, board, mapper, kind; CaptureQuery takes the kind
    // before the mapper.
    this.database = database
    this.boardUuid = boardUuid
    this.queryKind = queryKind
  }

  override fun removeListener(listener: Query.Listener) {
    when (queryKind) {
      // Kinds that left-join placemark also listen on it, so a placemark change alone notifies
      // them. The order of the table names does not matter.
      0 -> database.database.removeListener(*arrayOf("placemark", "capture"), listener = listener)
      1 -> database.database.removeListener(*arrayOf("capture", "placemark"), listener = listener)
      2 -> database.database.removeListener(*arrayOf("capture"), listener = listener)
      3 -> database.database.removeListener(*arrayOf("capture"), listener = listener)
      4 -> database.database.removeListener(*arrayOf("capture", "placemark"), listener = listener)
      else -> database.database.removeListener(*arrayOf("capture"), listener = listener)
    }
  }

  override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
    return when (queryKind) {
      // The LEFT JOIN keeps captures with no placemark row, with their placemark columns null. A
      // capture with several matching placemark rows comes back once per row. trimMargin strips
      // each line up to its bar.
      0 -> database.database.executeQuery(-276552974, """
      |SELECT
      |    uuid,
      |    captureDate,
      |    width,
      |    height,
      |    placemark.name AS placemarkName,
      |    placemark.locality AS placemarkLocality,
      |    placemark.isoCountryCode AS placemarkIsoCountryCode,
      |    placemark.administrativeArea AS placemarkAdministrativeArea
      |FROM capture
      |LEFT JOIN placemark ON capture.uuid = placemark.captureUuid
      |WHERE boardUuid = ?
      """.trimMargin(), mapper, 1) {
        // Index 0 binds the single ? to the board id's string form.
        bindString(0, boardUuid.toString())
      }
      1 -> database.database.executeQuery(-1073400224, """
      |SELECT *
      |FROM capture
      |LEFT JOIN placemark ON placemark.captureUuid = capture.uuid
      |WHERE boardUuid = ?
      """.trimMargin(), mapper, 1) {
        bindString(0, boardUuid.toString())
      }
      2 -> database.database.executeQuery(1789331465, """
      |SELECT uuid, captureDate, width, height
      |FROM capture
      |WHERE boardUuid = ?
      """.trimMargin(), mapper, 1) {
        bindString(0, boardUuid.toString())
      }
      // Returns one row, whose count is 0 when the board has no captures.
      3 -> database.database.executeQuery(-1914764868, """SELECT COUNT(uuid) FROM capture WHERE boardUuid = ?""", mapper, 1) {
        bindString(0, boardUuid.toString())
      }
      // This is the only ordered kind, with the newest captureDate first.
      4 -> database.database.executeQuery(1780515823, """
      |SELECT
      |    capture.uuid,
      |    capture.captureDate,
      |    capture.noteDetectionResult,
      |    capture.width,
      |    capture.height,
      |    placemark.*
      |FROM capture
      |LEFT JOIN placemark ON capture.uuid = placemark.captureUuid
      |WHERE boardUuid = ?
      |ORDER BY captureDate DESC
      """.trimMargin(), mapper, 1) {
        bindString(0, boardUuid.toString())
      }
      else -> database.database.executeQuery(1940491693, """SELECT * FROM capture WHERE boardUuid = ?""", mapper, 1) {
        bindString(0, boardUuid.toString())
      }
    }
  }

  override fun addListener(listener: Query.Listener) {
    when (queryKind) {
      0 -> database.database.addListener(*arrayOf("placemark", "capture"), listener = listener)
      1 -> database.database.addListener(*arrayOf("capture", "placemark"), listener = listener)
      2 -> database.database.addListener(*arrayOf("capture"), listener = listener)
      3 -> database.database.addListener(*arrayOf("capture"), listener = listener)
      4 -> database.database.addListener(*arrayOf("capture", "placemark"), listener = listener)
      else -> database.database.addListener(*arrayOf("capture"), listener = listener)
    }
  }

  /**
   * Gives the .sq query name for the kind. An unlisted kind reports selectForBoard, which matches
   * the else branch of execute.
   */
  override fun toString(): String {
    return when (queryKind) {
      0 -> "Capture.sq:selectCaptureForPowerPointExport"
      1 -> "Capture.sq:selectCapturesForExport"
      2 -> "Capture.sq:selectCapturesForZipExport"
      3 -> "Capture.sq:selectCountForBoard"
      4 -> "Capture.sq:selectDetailsForBoard"
      else -> "Capture.sq:selectForBoard"
    }
  }
}
