/*
 * Writes capture and placemark rows through a SQLDelight driver and builds the queries that read
 * them back. Each write runs its statement or statements on the driver, then calls notifyQueries
 * with the table names it touched, so live queries registered on those tables re-run. The read
 * methods only build Query objects, and their SQL runs when a result is requested. copy is the one
 * multi-step write: it inserts the capture row, then its placemark, then points that board's notes
 * at the new capture, and notifies once at the end.
 */
package app.notes2

import adapters.ListColumnAdapter
import app.cash.sqldelight.Query
import java.util.UUID
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.notes2.RowAdapter as CaptureCursorMapper
import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

/**
 * Extends TransacterImpl, which keeps the driver and supplies the notifyQueries calls used after
 * every write.
 */
class CaptureWriter(
  driver: SqlDriver,
) : TransacterImpl(driver) {

  /** The driver the queries run on; the query classes register their listeners with it. */
  val database: SqlDriver
    get() = driver

  /**
   * The nine values bind by position into an INSERT with no column list, so their order must match
   * the column order of the capture table.
   */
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
    // The same identifier is passed to notifyQueries below.
    database.execute(
      identifier = -137388115,
      sql = "INSERT INTO capture VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
      parameters = 9,
      binders = NoteInsertBinder(
        this,
        uuid,
        contentImageUuid,
        captureDate,
        width,
        height,
        rotation,
        appVersionRevision,
        noteDetectionResult,
        boardUuid,
      ),
    )
    // Only listeners on capture are told, because placemark is untouched here.
    notifyQueries(-137388115) { emit -> emit("capture") }
  }

  /**
   * The fourteen values bind by position into an INSERT with no column list, so their order must
   * match the placemark table; the row is keyed by captureUuid.
   */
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
    database.execute(
      identifier = -1738988741,
      sql = "INSERT INTO placemark\nVALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
      parameters = 14,
      binders = NoteTextsUpdate(
        this,
        captureUuid,
        latitude,
        longitude,
        source,
        key,
        label,
        category,
        color,
        name,
        street,
        city,
        region,
        country,
        untrustedFields,
      ),
    )
    notifyQueries(-1738988741) { emit -> emit("placemark") }
  }

  /**
   * Overwrites the geocoded address fields of the placemark of captureUuid; its coordinates stay.
   */
  fun updatePlacemark(
    name: String?,
    thoroughfare: String?,
    subThoroughfare: String?,
    locality: String?,
    subLocality: String?,
    administrativeArea: String?,
    subAdministrativeArea: String?,
    postalCode: String?,
    isoCountryCode: String?,
    country: String?,
    formattedAddressLines: List<String>?,
    captureUuid: FolderId,
  ) {
    // The address lines are encoded into one string with ListColumnAdapter, and a null list stays
    // null. captureUuid binds last to match the WHERE. If no placemark exists for it, nothing
    // changes and no error is raised.
    database.execute(
      identifier = 1570425961,
      sql = "UPDATE placemark SET name = ?, thoroughfare = ?, subThoroughfare = ?, locality = ?, subLocality = ?, administrativeArea = ?, subAdministrativeArea = ?, postalCode = ?, isoCountryCode = ?, country = ?, formattedAddressLines = ? WHERE captureUuid = ?",
      parameters = 12,
      binders = {
        bindString(0, name)
        bindString(1, thoroughfare)
        bindString(2, subThoroughfare)
        bindString(3, locality)
        bindString(4, subLocality)
        bindString(5, administrativeArea)
        bindString(6, subAdministrativeArea)
        bindString(7, postalCode)
        bindString(8, isoCountryCode)
        bindString(9, country)
        bindString(10, formattedAddressLines?.let { lines -> ListColumnAdapter.encode(lines) })
        bindString(11, captureUuid.toString())
      },
    )
    // Notifies even when the UPDATE matched no row.
    notifyQueries(1570425961) { emit -> emit("placemark") }
  }

  /**
   * Replaces only the detection result of the capture with this uuid; the other columns keep their
   * values.
   */
  fun updateNoteDetectionResult(noteDetectionResult: String, uuid: FolderId) {
    database.execute(
      identifier = 1061979059,
      sql = "UPDATE capture SET noteDetectionResult = ? WHERE uuid = ?",
      parameters = 2,
      binders = {
        bindString(0, noteDetectionResult)
        bindString(1, uuid.toString())
      },
    )
    notifyQueries(1061979059) { emit -> emit("capture") }
  }

  /**
   * Wraps NoteRowFactory(1) in the RowAdapter imported as CaptureCursorMapper, casts it to a plain
   * cursor function, and hands it to CaptureQuery with the uuid.
   */
  fun observeCapture(uuid: FolderId): CaptureQuery {
    val rowFactory = NoteRowFactory(1)
    return CaptureQuery(this, uuid, 3, CaptureCursorMapper(rowFactory, 7, this) as (SqlCursor) -> Any)
  }

  /** Capture.sq:selectForBoard, every capture of the board. */
  @Suppress("UNCHECKED_CAST")
  fun selectByBoard(boardUuid: ItemId): Query<Capture> =
    BoardCaptureQuery(this, boardUuid, CaptureCursorMapper(NoteRowFactory(1), 7, this) as (SqlCursor) -> Any, 5) as Query<Capture>

  /**
   * Capture.sq:copy: a copy of [capture] and its placemark under [uuid] on the board [boardUuid]; the notes and
   * group title notes of that board that came from [capture] point at the copy.
   */
  fun copy(capture: Capture, boardUuid: ItemId, uuid: FolderId) {
    // INSERT...SELECT copies the listed columns of the source row but puts the new uuid and
    // boardUuid in their place. If capture.uuid has no row, nothing is inserted. The null
    // identifier gives the driver no cache key for this ad-hoc SQL.
    driver.execute(null, """
      |INSERT INTO capture (uuid, userText, captureDate, width, height, detectionDuration, appVersionRevision,
      |    noteDetectionResult, boardUuid)
      |SELECT ?, userText, captureDate, width, height, detectionDuration, appVersionRevision, noteDetectionResult, ?
      |FROM capture WHERE uuid = ?
      """.trimMargin(), 3) {
      // Bind order follows the placeholders: new uuid, target board, then the source uuid for the
      // WHERE.
      bindString(0, uuid.toString())
      bindString(1, boardUuid.toString())
      bindString(2, capture.uuid.toString())
    }
    // The INSERT and the SELECT share this one list, so the columns pair up one to one; placemark
    // columns not named here are not copied.
    val placemarkColumns = "latitude, longitude, name, thoroughfare, subThoroughfare, locality, subLocality, " +
      "administrativeArea, subAdministrativeArea, postalCode, isoCountryCode, country, formattedAddressLines"
    // This runs after the capture insert. If the source capture has no placemark, the SELECT
    // yields no row and the copy has none either.
    driver.execute(null, "INSERT INTO placemark (captureUuid, $placemarkColumns) SELECT ?, $placemarkColumns " +
      "FROM placemark WHERE captureUuid = ?", 2) {
      bindString(0, uuid.toString())
      bindString(1, capture.uuid.toString())
    }
    // The same redirect runs on both note tables.
    for (table in listOf("note", "groupTitleNote")) {
      // Only rows whose group is on boardUuid move. For example, if capture C is used on boards A
      // and B and is copied for B, A's notes still point at C. group is backquoted because GROUP
      // is an SQL keyword.
      driver.execute(null, "UPDATE $table SET captureUuid = ? WHERE captureUuid = ? AND groupUuid IN " +
        "(SELECT uuid FROM `group` WHERE boardUuid = ?)", 3) {
        bindString(0, uuid.toString())
        bindString(1, capture.uuid.toString())
        bindString(2, boardUuid.toString())
      }
    }
    // A single notification covers all four tables, so any listener on them re-runs once the whole
    // copy is done.
    notifyQueries(-230437593) { emit -> emit("capture"); emit("placemark"); emit("note"); emit("groupTitleNote") }
  }

  /** Capture.sq:selectUuids, every capture's uuid (its image file's name). */
  fun selectUuids(): Query<UUID> = Query(-230437592, arrayOf("capture"), driver, "Capture.sq", "selectUuids",
    "SELECT uuid FROM capture") { UUID.fromString(it.getString(0)!!) }

  /** Capture.sq:selectCapturesForSearch, every capture's date with its placemark, if any, for the search index. */
  fun selectCapturesForSearch(): Query<CaptureSearchResult> = Query(1192733415, arrayOf("capture", "placemark"), driver,
    "Capture.sq", "selectCapturesForSearch",
    "SELECT capture.boardUuid, capture.captureDate, placemark.captureUuid, placemark.longitude, placemark.latitude, " +
      "placemark.name, placemark.thoroughfare, placemark.subThoroughfare, placemark.locality, placemark.subLocality, " +
      "placemark.administrativeArea, placemark.subAdministrativeArea, placemark.postalCode, placemark.isoCountryCode, " +
      "placemark.country, placemark.formattedAddressLines FROM capture LEFT JOIN placemark ON placemark.captureUuid = capture.uuid") {
    // Columns are read in SELECT order, and longitude comes before latitude. captureDate is stored
    // as epoch milliseconds. The LEFT JOIN leaves every placemark column null for a capture
    // without one, so the FolderId, the coordinates and the address lines all come out null. A
    // null boardUuid or captureDate makes !! throw.
    CaptureSearchResult(ItemId(it.getString(0)!!), Instant.ofEpochMilli(it.getLong(1)!!), it.getString(2)?.let { uuid -> FolderId(uuid) },
      it.getDouble(3), it.getDouble(4), it.getString(5), it.getString(6), it.getString(7), it.getString(8), it.getString(9),
      it.getString(10), it.getString(11), it.getString(12), it.getString(13), it.getString(14),
      it.getString(15)?.let { lines -> ListColumnAdapter.decode(lines) })
  }
}
