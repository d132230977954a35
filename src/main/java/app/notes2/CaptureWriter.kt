package app.notes2

import app.board.MultiplexLambda
import app.database.SqlUtil
import app.dispatch.ioDispatcher
import app.geo.FolderId
import app.geo.ItemId
import app.outcome.SqlDriver
import app.cash.sqldelight.Query
import java.time.Instant

/**
 * Writes capture and placemark rows through the inherited database and tells observers which table
 * changed after each write.
 */
internal class CaptureWriter(
  driver: SqlDriver,
  val queries: NoteQueries,
  val scheduler: ioDispatcher,
) : SqlUtil(database = driver) {

  /**
   * Same as the primary constructor with scheduler and queries swapped, so callers can pass them
   * in either order.
   */
  constructor(
    driver: SqlDriver,
    scheduler: ioDispatcher,
    queries: NoteQueries,
  ) : this(driver, queries, scheduler)

  fun insertCapture(
    uuid: FolderId,
    contentImageUuid: String?,
    captureDate: Instant,
    width: Int,
    height: Int,
    rotation: Double,
    appVersionRevision: String,
    noteDetectionResult: String,
    boardUuid: ItemId,
  ) {
    // The identifier passed here must match the one given to notifyQueries below, or listeners
    // keyed on this statement are not notified.
    database.execute(
      identifier = -137388115,
      sql = "INSERT INTO capture VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
      parameters = 9,
      binders = NoteInsertBinder(
        queries = this,
        uuid = uuid,
        contentImageUuid = contentImageUuid,
        captureDate = captureDate,
        width = width,
        height = height,
        rotation = rotation,
        appVersionRevision = appVersionRevision,
        noteDetectionResult = noteDetectionResult,
        boardUuid = boardUuid,
      ),
    )
    // Runs only after execute returns, so observers of "capture" re-query after the row exists; a
    // throwing insert notifies nobody.
    notifyQueries(-137388115) { emit -> emit("capture") }
  }

  fun insertPlacemark(
    captureUuid: FolderId,
    latitude: Double,
    longitude: Double,
    source: String?,
    key: String?,
    label: String?,
    category: String?,
    color: String?,
    name: String?,
    street: String?,
    city: String?,
    region: String?,
    country: String?,
    untrustedFields: List<String>?,
  ) {
    // The 14 placeholders follow the placemark column order, so parameters and the binder must
    // change together with the table.
    database.execute(
      identifier = -1738988741,
      sql = "INSERT INTO placemark\nVALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
      parameters = 14,
      binders = NoteTextsUpdate(
        queries = this,
        captureUuid = captureUuid,
        latitude = latitude,
        longitude = longitude,
        source = source,
        key = key,
        label = label,
        category = category,
        color = color,
        name = name,
        street = street,
        city = city,
        region = region,
        country = country,
        untrustedFields = untrustedFields,
      ),
    )
    notifyQueries(-1738988741) { emit -> emit("placemark") }
  }

  /**
   * Changes one column of the capture matching uuid; if no row matches, nothing is updated but
   * "capture" is still notified.
   */
  fun updateNoteDetectionResult(noteDetectionResult: String, uuid: FolderId) {
    database.execute(
      identifier = 1061979059,
      sql = "UPDATE capture SET noteDetectionResult = ? WHERE uuid = ?",
      parameters = 2,
      binders = MultiplexLambda(
        noteDetectionResult = noteDetectionResult,
        queries = this,
        uuid = uuid,
        kind = 15,
      ),
    )
    notifyQueries(1061979059) { emit -> emit("capture") }
  }

  /**
   * The 7 passed to the mapper is the column count it reads per row.
   */
  fun observeCapture(uuid: FolderId): CaptureQuery {
    val rowFactory = NoteRowFactory(1)
    return CaptureQuery(this, uuid, CaptureCursorMapper(rowFactory, 7, this), 0)
  }

  fun observeBoard(boardUuid: ItemId): Query<*> {
    val rowFactory = EntityFactory(1)
    return ObservedQuery(this, boardUuid, BoardCursorMapper(rowFactory, 5, this))
  }

  /**
   * Observes several boards at once; an empty collection gives a query over no boards.
   */
  fun observeBoards(boardUuid: Collection<ItemId>): ObservedQuery =
    ObservedQuery(this, boardUuid, NoteRowMapper2(this, 2))
}
