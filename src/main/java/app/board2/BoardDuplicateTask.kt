/*
 * Copies a stored board into a new one, or binds the parameters of a prepared insert. The mode
 * picks the branch and casts the eight untyped fields back to the types that branch needs. Mode 0
 * names the copy and writes the board row, then re-inserts captures and placemarks under new
 * capture ids. It then walks the old board's groups, group title notes and notes, with their edit
 * and OCR rows, through row callbacks that share old-to-new uuid maps. Mode 1 fills a note OCR
 * info insert, and every other mode fills a board insert.
 */
package app.board2

import app.board.MultiplexLambda
import app.cash.sqldelight.db.SqlPreparedStatement
import app.database.AppDatabase
import app.geo.ClientId
import app.geo.FolderId
import app.geo.OcrProvider
import app.geo.OcrSourceId
import app.geo.SyncId
import app.library.TransactionLambda
import app.notes2.Board
import app.notes2.Capture
import app.notes2.DatabaseQueries
import app.notes2.NoteOcrInfoQueries
import app.persistence.Database
import app.query.forEachRow
import app.storage.BoardStore
import com.quaranix.postit.R
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Shared lambda body. Mode 0 copies a board with its captures, placemarks, groups, notes and
 * their edit and OCR info inside a transaction; modes 1 and 2 bind statement parameters.
 */
class BoardDuplicateTask(
    val owner: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val key: Comparable<*>?,
    val fourth: Any?,
    val fifth: Any?,
    val mode: Int,
) : Function1<Any?, Any?> {

    /**
     * The values land in the shared fields in a shuffled order: name in first, creationDate in
     * second, userId in third, boardUuid in key, welcomeBoardId in fourth and modificationDate in
     * fifth. Mode 2 is handled by the else branch of invoke.
     */
    constructor(
        databaseQueries: DatabaseQueries,
        boardUuid: ClientId,
        name: String?,
        creationDate: Instant,
        userId: String?,
        welcomeBoardId: String?,
        modificationDate: Instant?,
    ) : this(databaseQueries, name, creationDate, userId, boardUuid, welcomeBoardId, modificationDate, 2)

    /**
     * The argument is unused in mode 0 and must be a SqlPreparedStatement in the other modes; a
     * field of the wrong type fails with ClassCastException at its cast.
     */
    override fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> {
                val extras = owner as ExtrasHolder
                val store = first as BoardStore
                val board = second as Board
                val database = third as Database
                val newBoardUuid = key as ClientId
                @Suppress("UNCHECKED_CAST")
                val captures = fourth as List<Capture>
                @Suppress("UNCHECKED_CAST")
                val captureUuids = fifth as Map<Any, Any>
                val keepName = extras.keepName
                // Every select below reads from oldBoardUuid, not from board.
                val oldBoardUuid = extras.oldBoardUuid
                var nameSuffix: String
                // With keepName, the copy's name is the original plus the localized suffix. If the
                // user already has a board of that name, the suffix becomes a space and the local
                // time as year-month-day hour-minute-second.
                if (keepName) {
                    nameSuffix = store.context.getString(R.string.board_duplicate_suffix)
                    var name = board.name + nameSuffix
                    // Fall back to a timestamp suffix until the name is free for this user
                    while ((database as AppDatabase).sqlUtil.boardNameExists(name, board.userId).executeAsOne()) {
                        nameSuffix = " " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss"))
                        name = board.name + nameSuffix
                        // The timestamp only changes once a second, so the loop blocks the thread
                        // and checks again every 100 ms until a free name turns up.
                        Thread.sleep(100L)
                    }
                } else {
                    // Without keepName no name check runs and duplicateBoard gets an empty suffix.
                    nameSuffix = ""
                }
                val appDatabase = database as AppDatabase
                val creationDate = Instant.now()
                // The board row is written before any row that refers to newBoardUuid.
                appDatabase.sqlUtil.duplicateBoard(newBoardUuid, nameSuffix, creationDate, board.welcomeBoardId, oldBoardUuid)

                val placemarks = appDatabase.placemarks.selectPlacemarksForBoard(oldBoardUuid).executeAsList()
                // getValue throws NoSuchElementException for a missing key, so captureUuids must
                // cover every capture and every capture a placemark points to.
                captures.forEach { capture ->
                    appDatabase.captureWriter.insertCapture(
                        captureUuids.getValue(capture.uuid) as FolderId,
                        capture.userText,
                        capture.captureDate,
                        capture.width,
                        capture.height,
                        capture.detectionDuration,
                        capture.appVersionRevision,
                        capture.noteDetectionResult,
                        newBoardUuid,
                    )
                }
                placemarks.forEach { placemark ->
                    appDatabase.placemarks.insertPlacemark(
                        captureUuids.getValue(placemark.captureUuid) as FolderId,
                        placemark.longitude,
                        placemark.latitude,
                        placemark.name,
                        placemark.thoroughfare,
                        placemark.subThoroughfare,
                        placemark.locality,
                        placemark.subLocality,
                        placemark.administrativeArea,
                        placemark.subAdministrativeArea,
                        placemark.postalCode,
                        placemark.isoCountryCode,
                        placemark.country,
                        placemark.formattedAddressLines,
                    )
                }

                // Old group uuid to the copy's group uuid
                val groupUuids = LinkedHashMap<Any, Any>()
                // The walks after this one look old group uuids up in groupUuids with getValue, so
                // the groups are walked first.
                forEachRow(appDatabase.groupDao.selectGroupsByBoard(oldBoardUuid), MultiplexLambda(groupUuids, database, newBoardUuid, 3))
                forEachRow(appDatabase.groupTitleNotes.selectGroupTitleNotesByBoard(oldBoardUuid), MultiplexLambda(database, groupUuids, captureUuids))
                forEachRow(appDatabase.groupTitleQueries.selectGroupTitleNoteEditInfoByBoard(oldBoardUuid), GroupNoteEditDispatcher(database, groupUuids, 0))
                forEachRow(appDatabase.groupOcrQueries.selectGroupTitleNoteOcrInfoByBoard(oldBoardUuid), GroupNoteEditDispatcher(database, groupUuids, 1))

                // Old note uuid to the copy's note uuid
                val noteUuids = LinkedHashMap<Any, Any>()
                // The note edit and OCR walks after this one read old note uuids from noteUuids in
                // the same way.
                forEachRow(appDatabase.noteDao.selectNotesByBoard(oldBoardUuid), TransactionLambda(noteUuids, database, captureUuids, groupUuids, 6))
                forEachRow(appDatabase.noteQueries.selectNoteEditInfoByBoard(oldBoardUuid), GroupNoteEditDispatcher(database, noteUuids, 2))
                forEachRow(appDatabase.noteOcrQueries.selectNoteOcrInfoByBoard(oldBoardUuid), GroupNoteEditDispatcher(database, noteUuids, 3))
                return Unit
            }
            1 -> {
                val queries = owner as NoteOcrInfoQueries
                val noteUuid = first as SyncId
                val sourceId = second as OcrSourceId?
                val provider = third as OcrProvider
                val text = key as String?
                val locale = fourth as Locale?
                val confidence = fifth as Float?
                val statement = arg as SqlPreparedStatement
                val adapter = queries.noteOcrInfoAdapter
                // Uuid, source id and provider are encoded through the query's column adapters and
                // cast to String; a null source id binds null without going through its adapter.
                statement.bindString(0, adapter.noteUuidAdapter.encode(noteUuid) as String)
                statement.bindString(1, if (sourceId != null) adapter.sourceIdAdapter.encode(sourceId) as String else null)
                statement.bindString(2, adapter.providerAdapter.encode(provider) as String)
                statement.bindString(3, text)
                // A null locale or confidence binds null; otherwise the locale binds as its
                // language tag and the Float is widened to Double.
                statement.bindString(4, locale?.toLanguageTag())
                statement.bindDouble(5, confidence?.toDouble())
                // The last parameter is bound to 1 whatever the fields hold.
                statement.bindLong(6, 1L)
            }
            else -> {
                val queries = owner as DatabaseQueries
                val boardUuid = key as ClientId
                val name = first as String?
                val creationDate = second as Instant
                val userId = third as String?
                val welcomeBoardId = fourth as String?
                val modificationDate = fifth as Instant?
                val statement = arg as SqlPreparedStatement
                // Only the uuid goes through an adapter; name, userId and welcomeBoardId bind as
                // given, nulls included.
                statement.bindString(0, queries.boardAdapter.uuidAdapter.encode(boardUuid) as String)
                statement.bindString(1, name)
                // Both instants bind as epoch milliseconds, and a null modificationDate binds
                // null.
                statement.bindLong(2, creationDate.toEpochMilli())
                statement.bindString(3, userId)
                statement.bindString(4, welcomeBoardId)
                statement.bindLong(5, modificationDate?.toEpochMilli())
            }
        }
        return Unit
    }
}
