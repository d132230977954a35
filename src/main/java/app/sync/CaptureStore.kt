package app.sync

import adapters.ListColumnAdapter
import app.cash.sqldelight.Query
import app.cash.sqldelight.coroutines.asFlow
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.PointF2
import app.geo.Quadrilateral
import app.geo.SyncId
import app.note.Capture
import app.note.CapturedNote
import app.note.GroupInfo
import app.note.Placemark
import app.notes2.BoardCaptureQuery
import app.notes2.CaptureQuery
import app.notes2.GroupSelectQuery
import app.notes2.NoteSelectQuery
import app.persistence.Database
import java.nio.ByteBuffer
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * The captures of a board as the capture screens show them: each with its place, its captured
 * notes (Note.sq:selectCapturedNotesForBoard) and the groups those notes are in
 * (Group.sq:selectForBoardInCapture).
 */
class CaptureStore(private val database: Database) {

    /** The board's captures, newest first; again whenever a capture, note or group of the board changes. */
    fun capturesForBoard(boardUuid: ItemId): Flow<List<Capture>> {
        val captures = BoardCaptureQuery(database.captureQueries, boardUuid, ::captureRow, 4).asFlow()
        val notes = NoteSelectQuery(database.noteDao, boardUuid, ::noteRow, 1).asFlow()
        val groups = GroupSelectQuery(0, database.groupDao, boardUuid) { cursor ->
            GroupInfo(ParcelableUuid2(cursor.getString(0)!!), cursor.getLong(2)!!.toInt(), cursor.getString(1)?.let { NoteId(it) })
        }.asFlow()
        return combine(captures, notes, groups) { captureQuery, noteQuery, groupQuery ->
            val groupsByUuid = groupQuery.executeAsList().associateBy { (it as GroupInfo).uuid } as Map<ParcelableUuid2, GroupInfo>
            val notesByCapture = noteQuery.executeAsList().groupBy({ it.first }, { it.second })
            captureQuery.executeAsList().map { row ->
                val capture = row as Capture
                val captureNotes = notesByCapture[capture.uuid].orEmpty()
                capture.copy(notes = captureNotes, groups = captureNotes.mapNotNull { groupsByUuid[it.groupUuid] }.associateBy { it.uuid })
            }
        }.flowOn(Dispatchers.IO)
    }

    /** The capture [uuid] as it stands now, or null when no board holds it. */
    suspend fun findCapture(uuid: FolderId): Capture? {
        val boardUuid = withContext(Dispatchers.IO) {
            CaptureQuery(database.captureQueries, uuid, 1) { ItemId(it.getString(0)!!) }.executeAsOneOrNull() as ItemId?
        } ?: return null
        return capturesForBoard(boardUuid).first().firstOrNull { it.uuid == uuid }
    }

    /** A row of Capture.sq:selectDetailsForBoard: the capture's columns, then its placemark's (null without one). */
    private fun captureRow(cursor: app.cash.sqldelight.db.SqlCursor): Capture {
        val placemark = cursor.getString(5)?.let {
            Placemark(
                cursor.getDouble(7)!!, cursor.getDouble(6)!!, cursor.getString(8), cursor.getString(9), cursor.getString(10),
                cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15),
                cursor.getString(16), cursor.getString(17), ListColumnAdapter.decode(cursor.getString(18) ?: "")
            )
        }
        return Capture(
            FolderId(cursor.getString(0)!!), Instant.ofEpochMilli(cursor.getLong(1)!!), cursor.getString(2)!!,
            cursor.getLong(3)!!.toInt(), cursor.getLong(4)!!.toInt(), placemark, emptyList(), emptyMap()
        )
    }

    /** A row of Note.sq:selectCapturedNotesForBoard: the note's capture (null once
     * that capture is deleted) and the note with its corners. */
    private fun noteRow(cursor: app.cash.sqldelight.db.SqlCursor): Pair<FolderId?, CapturedNote> {
        val corners = ByteBuffer.wrap(cursor.getBytes(2)!!).let {
            Quadrilateral(PointF2(it.float, it.float), PointF2(it.float, it.float), PointF2(it.float, it.float), PointF2(it.float, it.float))
        }
        return cursor.getString(1)?.let { FolderId(it) } to CapturedNote(
            SyncId(cursor.getString(0)!!), corners, cursor.getString(3)!!, cursor.getBoolean(4)!!, ParcelableUuid2(cursor.getString(5)!!)
        )
    }
}
