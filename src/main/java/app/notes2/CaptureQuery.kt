package app.notes2

import app.geo.FolderId
import app.outcome.Outcome
import app.outcome.SqlCursor
import app.cash.sqldelight.Query

class CaptureQuery : Query<Any> {
  /**
   * Each public constructor fixes queryKind (0 to 3). The mapper type, or the unused trailing
   * Byte, only picks the overload.
   */
  constructor(database: CaptureWriter, uuid: FolderId, mapper: CaptureCountMapper) : this(database, uuid, 0, mapper)
  constructor(database: CaptureWriter, uuid: FolderId, mapper: CaptureRowMapper) : this(database, uuid, 1, mapper)
  constructor(database: CaptureWriter, uuid: FolderId, mapper: CaptureQueriesLambda) : this(database, uuid, 2, mapper)
  constructor(database: CaptureWriter, uuid: FolderId, mapper: CaptureQueriesLambda, ignore: Byte) : this(database, uuid, 3, mapper)

  val captureUuid: FolderId
  val database: CaptureWriter
  // Selects which of the capture queries this instance runs.
  val queryKind: Int

  private constructor(database: CaptureWriter, captureUuid: FolderId, queryKind: Int, mapper: (SqlCursor) -> Any) : super(mapper) {
    this.database = database
    this.captureUuid = captureUuid
    this.queryKind = queryKind
  }

  override fun removeListener(listener: Query.Listener) {
    when (queryKind) {
      // The tables listened to must match the tables each query reads, or changes will not refresh
      // it.
      0 -> database.driver.removeListener(arrayOf("capture"), listener)
      1 -> database.driver.removeListener(arrayOf("capture"), listener)
      // Kind 2 also reads placemark, so placemark changes must re-run it too.
      2 -> database.driver.removeListener(arrayOf("capture", "placemark"), listener)
      else -> database.driver.removeListener(arrayOf("capture"), listener)
    }
  }

  override fun createQuery(mapper: (SqlCursor) -> Outcome<Any>): Outcome<Any> {
    return when (queryKind) {
      0 -> database.driver.executeQuery(1582171086, """SELECT COUNT(*) FROM capture WHERE uuid = ?""", mapper, 1) {
        bindBlob(0, captureUuid)
      }
      1 -> database.driver.executeQuery(2121576369, """SELECT boardUuid FROM capture WHERE uuid = ?""", mapper, 1) {
        bindBlob(0, captureUuid)
      }
      // The LEFT JOIN keeps captures that have no placemark, with the placemark columns null. It
      // yields one row per matching placemark.
      2 -> database.driver.executeQuery(-1995937230, """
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
        bindBlob(0, captureUuid)
      }
      else -> database.driver.executeQuery(140382704, """SELECT * FROM capture WHERE uuid = ?""", mapper, 1) {
        bindBlob(0, captureUuid)
      }
    }
  }

  override fun addListener(listener: Query.Listener) {
    when (queryKind) {
      0 -> database.driver.addListener(arrayOf("capture"), listener)
      1 -> database.driver.addListener(arrayOf("capture"), listener)
      2 -> database.driver.addListener(arrayOf("capture", "placemark"), listener)
      else -> database.driver.addListener(arrayOf("capture"), listener)
    }
  }

  override fun toString(): String {
    return when (queryKind) {
      // These names match the query labels used in the .sq source, kind for kind.
      0 -> "Capture.sq:captureExists"
      1 -> "Capture.sq:selectBoardUuid"
      2 -> "Capture.sq:selectDetails"
      else -> "Capture.sq:select"
    }
  }
}
