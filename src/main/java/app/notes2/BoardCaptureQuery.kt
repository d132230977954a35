package app.notes2

import app.geo.ItemId
import app.outcome.Outcome
import app.outcome.SqlCursor
import app.cash.sqldelight.Query

class BoardCaptureQuery : Query<Any> {
  /**
   * The public overloads set kinds 1, 2, 4 and 5. Kinds 0 and 3 can only be reached through the
   * four-argument constructor.
   */
  constructor(database: CaptureWriter, boardUuid: ItemId, mapper: CaptureRowMapper) : this(database, boardUuid, mapper, queryKind = 1)
  constructor(database: CaptureWriter, boardUuid: ItemId, mapper: CaptureQueriesLambda) : this(database, boardUuid, mapper, queryKind = 2)
  /**
   * The Byte and Char parameters are unused. They only tell these overloads apart.
   */
  constructor(database: CaptureWriter, boardUuid: ItemId, mapper: CaptureQueriesLambda, ignore: Byte) : this(database, boardUuid, mapper, queryKind = 4)
  constructor(database: CaptureWriter, boardUuid: ItemId, mapper: CaptureQueriesLambda, ignore: Char) : this(database, boardUuid, mapper, queryKind = 5)

  val boardUuid: ItemId
  val database: CaptureWriter
  // Selects which of the board capture queries this instance runs.
  val queryKind: Int

  constructor(database: CaptureWriter, boardUuid: ItemId, mapper: (SqlCursor) -> Any, queryKind: Int) : super(mapper) {
    this.database = database
    this.boardUuid = boardUuid
    this.queryKind = queryKind
  }

  override fun removeListener(listener: Query.Listener) {
    when (queryKind) {
      // The listened tables mirror each query's FROM and JOIN. Kinds 0, 1 and 4 join placemark, so
      // they listen to it as well.
      0 -> database.driver.removeListener(arrayOf("placemark", "capture"), listener)
      1 -> database.driver.removeListener(arrayOf("capture", "placemark"), listener)
      2 -> database.driver.removeListener(arrayOf("capture"), listener)
      3 -> database.driver.removeListener(arrayOf("capture"), listener)
      4 -> database.driver.removeListener(arrayOf("capture", "placemark"), listener)
      else -> database.driver.removeListener(arrayOf("capture"), listener)
    }
  }

  override fun createQuery(mapper: (SqlCursor) -> Outcome<Any>): Outcome<Any> {
    return when (queryKind) {
      // Placemark columns are aliased so they don't clash with capture columns. They are null when
      // a capture has no placemark.
      0 -> database.driver.executeQuery(-276552974, """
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
        bindBlob(0, boardUuid)
      }
      // SELECT * across the join returns both tables' columns. Capture rows without a placemark
      // are kept, with placemark columns null.
      1 -> database.driver.executeQuery(-1073400224, """
      |SELECT *
      |FROM capture
      |LEFT JOIN placemark ON placemark.captureUuid = capture.uuid
      |WHERE boardUuid = ?
      """.trimMargin(), mapper, 1) {
        bindBlob(0, boardUuid)
      }
      2 -> database.driver.executeQuery(1789331465, """
      |SELECT uuid, captureDate, width, height
      |FROM capture
      |WHERE boardUuid = ?
      """.trimMargin(), mapper, 1) {
        bindBlob(0, boardUuid)
      }
      // COUNT(uuid) returns 0, not an empty result, when the board has no captures.
      3 -> database.driver.executeQuery(-1914764868, """SELECT COUNT(uuid) FROM capture WHERE boardUuid = ?""", mapper, 1) {
        bindBlob(0, boardUuid)
      }
      // Only this variant is ordered, newest capture first. The other variants return rows in no
      // defined order.
      4 -> database.driver.executeQuery(1780515823, """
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
        bindBlob(0, boardUuid)
      }
      else -> database.driver.executeQuery(1940491693, """SELECT * FROM capture WHERE boardUuid = ?""", mapper, 1) {
        bindBlob(0, boardUuid)
      }
    }
  }

  override fun addListener(listener: Query.Listener) {
    when (queryKind) {
      0 -> database.driver.addListener(arrayOf("placemark", "capture"), listener)
      1 -> database.driver.addListener(arrayOf("capture", "placemark"), listener)
      2 -> database.driver.addListener(arrayOf("capture"), listener)
      3 -> database.driver.addListener(arrayOf("capture"), listener)
      4 -> database.driver.addListener(arrayOf("capture", "placemark"), listener)
      else -> database.driver.addListener(arrayOf("capture"), listener)
    }
  }

  override fun toString(): String {
    return when (queryKind) {
      // Labels follow the same kind numbering as createQuery and the observer branches.
      0 -> "Capture.sq:selectCaptureForPowerPointExport"
      1 -> "Capture.sq:selectCapturesForExport"
      2 -> "Capture.sq:selectCapturesForZipExport"
      3 -> "Capture.sq:selectCountForBoard"
      4 -> "Capture.sq:selectDetailsForBoard"
      else -> "Capture.sq:selectForBoard"
    }
  }
}
