// DispatchingLambda's kinds whose callers are out of the build (10: BoardAction; 14, 16: BoardNoteOcrQuery) or
// that no file builds (1-4, 6-9, 11-13, 19); kinds 0, 5, 15, 17-18 and 20-29 are in DispatchingLambda.
package app.sync

import adapters.ValueAdapter
import android.util.ArraySet
import archive.ArchiveWriter
import app.note.BoardModel
import app.note.DeletionState
import bundle.Bundles
import com.quaranix.postit.R
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.feature.ocr.OcrApprovalFragment
import com.quaranix.postit.feature.settings.about.AboutSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import contract.FragmentContracts
import app.persistence.Database
import driver.DatabaseDriver
import sytelio.ModelFactory
import app.trello.export.TeamFunction
import handlers.ContextHolder
import app.geo.ItemId
import java.time.Instant
import layout.LineMode
import app.settings.preference.FragmentListItem
import app.navigation.OcrApprovalResult
import app.notes2.BoardNoteOcrQuery
import app.notes2.BoardQueries
import app.notes2.MapperFactory
import app.notes2.ObservedQuery
import queries.RowMapper
import query.QueryFactory
import app.renderer.DescriptorRenderer
import app.capture4.ResultFactory
import sink.OutputSink
import sql.RowCursor
import sql.SqlStatement
import storage.DatabaseImpl
import app.noteeditor.MultiTaskRunnable
import app.board.export.TemplateLoader
import app.settings.about.EngineeringModeTouchListener
import util.Helpers

/**
 * Shared callback that runs one of several small lambdas, chosen by [id],
 * with [first] and [second] as its captured values.
 */
class DispatchingLambdaRest(
    val first: Any?,
    val id: Int,
    val second: Any?,
) : (Any?) -> Any? {

    /**
     * Each kind casts first, second and p1 to the types it expects, so a value of the wrong type
     * for the id fails with ClassCastException. Kinds that bind parameters or send a result return
     * Unit. Kinds that read a cursor return what their factory builds. Kind 4 returns the
     * replacement text.
     */
    override fun invoke(p1: Any?): Any? {
        // Any id without a branch here falls to else and throws NoWhenBranchMatchedException.
        return when (id) {
            1 -> {
                val fragmentManager = first as androidx.fragment.app.z0_2
                val fragment = second as OcrApprovalFragment
                val result = p1 as OcrApprovalResult
                // A fragment with no request key throws NullPointerException here, before anything
                // is sent.
                val requestKey = FragmentContracts.requestKey(fragment)!!
                // The result is wrapped in a one-entry bundle under a fixed key and passed along
                // with the fragment's request key.
                fragmentManager.S(Bundles.of(Pair("com.melsanor.apputils.android.fragment.contract:result", result)), requestKey)
                Unit
            }
            2 -> {
                val writer = first as ArchiveWriter
                val info = second as PostItArchiveModel.CloudSyncBoardInfo
                val sink = p1 as OutputSink
                // Each Instant becomes epoch milliseconds; for example, one second after the epoch
                // becomes 1000. The file entries are converted the same way and keep their order.
                writer.jsonWriter.write(sink, PostItArchiveJsonModel.CloudSyncBoardInfo(
                    info.boardId, info.boardName, info.createdTimestamp.toEpochMilli(),
                    info.changedTimestamp.toEpochMilli(), info.hash, info.parent,
                    info.files.map { file ->
                        PostItArchiveJsonModel.CloudSyncFileInfo(file.name, file.timestamp.toEpochMilli(), file.hash)
                    }))
                Unit
            }
            // Removes any pending posts of this runnable from the holder's handler. If none are
            // queued, nothing changes.
            3 -> {
                (first as ContextHolder).handler.removeCallbacks(second as MultiTaskRunnable)
                Unit
            }
            4 -> {
                val seenKeys = first as ArraySet<String>
                val replacements = second as Map<String, String>
                val match = p1 as MatchResult
                // groupValues[1] is the first capture group, so the pattern used for matching must
                // define one.
                val key = match.groupValues[1]
                // The key is recorded before the lookup, so a key with no value still ends up in
                // seenKeys even though the next line throws.
                seenKeys.add(key)
                val value = replacements[key]
                    ?: throw IllegalArgumentException("Missing value for replacement value $key")
                // A key starting with RAW_ keeps its value unchanged; every other key goes through
                // TemplateLoader.escape. For example, RAW_BODY is inserted as given, while TITLE
                // is escaped.
                if (!key.startsWith("RAW_")) TemplateLoader.escape(value) else value
            }
            // Column 0 is decoded through an adapter and column 1 is read as a string. If column 1
            // is null, the assertion throws NullPointerException.
            6 -> {
                val queries = second as BoardQueries
                val cursor = p1 as RowCursor
                (first as TeamFunction).invoke(
                    Helpers.decodeColumn(cursor, 0, queries.adapters.o as ValueAdapter),
                    cursor.getString(1)!!)
            }
            // Columns 0 and 2 go through adapters, column 1 is read as a string and column 3 as a
            // long. A null in column 1 or 3 throws.
            7 -> {
                val queries = second as BoardQueries
                val cursor = p1 as RowCursor
                (first as ModelFactory).invoke(
                    Helpers.decodeColumn(cursor, 0, queries.adapters.o as ValueAdapter),
                    cursor.getString(1)!!,
                    Helpers.decodeColumn(cursor, 2, queries.adapters.p as ValueAdapter),
                    cursor.getLong(3)!!)
            }
            // The adapter's encoded result must be a String, or the cast fails before anything is
            // bound.
            8 -> {
                val board = first as BoardModel
                val queries = second as BoardQueries
                (p1 as SqlStatement).bindString(0, (queries.adapters.r as ValueAdapter).encode(board) as String)
                Unit
            }
            9 -> {
                val queries = second as BoardQueries
                val cursor = p1 as RowCursor
                (first as TeamFunction).invoke(
                    Helpers.decodeColumn(cursor, 0, queries.adapters.o as ValueAdapter),
                    cursor.getString(1)!!)
            }
            // Parameter 0 receives the board id in its encoded form, which must be a String.
            10 -> {
                val queries = first as BoardQueries
                val boardId = second as ItemId
                (p1 as SqlStatement).bindString(0, (queries.adapters.o as ValueAdapter).encode(boardId) as String)
                Unit
            }
            // Maps a 19-column row by position. Columns 4, 6, 8, 10 to 14, 16 and 17 may be null
            // and stay null; their timestamp or adapter conversion runs only when a value is
            // present. Every other column must be non-null. Columns 3, 10 and 11 hold epoch
            // milliseconds; for example, 1500 becomes an Instant 1.5 seconds after the epoch.
            // Column 4 is narrowed from Long to Int.
            11 -> {
                val mapper = first as MapperFactory
                val adapters = (second as BoardQueries).adapters
                val cursor = p1 as RowCursor
                mapper.map(
                    Helpers.decodeColumn(cursor, 0, adapters.o as ValueAdapter),
                    Helpers.decodeColumn(cursor, 1, adapters.p as ValueAdapter),
                    cursor.getString(2)!!,
                    Instant.ofEpochMilli(cursor.getLong(3)!!),
                    cursor.getLong(4)?.toInt(),
                    cursor.getBoolean(5)!!,
                    cursor.getString(6),
                    cursor.getBoolean(7)!!,
                    cursor.getString(8),
                    (adapters.q as DescriptorRenderer).decode(cursor.getString(9)!!),
                    cursor.getLong(10)?.let { Instant.ofEpochMilli(it) },
                    cursor.getLong(11)?.let { Instant.ofEpochMilli(it) },
                    cursor.getString(12),
                    cursor.getString(13),
                    cursor.getString(14),
                    cursor.getBoolean(15)!!,
                    cursor.getString(16)?.let { (adapters.r as ValueAdapter).decode(it) as BoardModel },
                    cursor.getString(17)?.let { (adapters.s as DescriptorRenderer).decode(it) as DeletionState },
                    cursor.getBoolean(18)!!)
            }
            // Column 2 is epoch milliseconds turned into an Instant and must be non-null.
            12 -> {
                val queries = second as BoardQueries
                val cursor = p1 as RowCursor
                (first as ResultFactory).invoke(
                    Helpers.decodeColumn(cursor, 0, queries.adapters.o as ValueAdapter),
                    cursor.getString(1)!!,
                    Instant.ofEpochMilli(cursor.getLong(2)!!))
            }
            // All four columns are read by position without adapters, and each must be non-null.
            13 -> {
                val cursor = p1 as RowCursor
                (first as ModelFactory).invoke(
                    cursor.getString(0)!!,
                    Instant.ofEpochMilli(cursor.getLong(1)!!),
                    cursor.getLong(2)!!,
                    cursor.getLong(3)!!)
            }
            // Parameter 0 is the query key encoded as an ItemId. Parameter 1 is the encoded board,
            // or null when the query has no board.
            14 -> {
                val queries = first as BoardQueries
                val query = second as BoardNoteOcrQuery
                val statement = p1 as SqlStatement
                statement.bindString(0, (queries.adapters.o as ValueAdapter).encode(query.key as ItemId) as String)
                val board = query.board as BoardModel?
                statement.bindString(1, if (board != null) (queries.adapters.r as ValueAdapter).encode(board) as String else null)
                Unit
            }
            // Binds like kind 14, except that first and second swap roles and the key is bound
            // directly as a String.
            16 -> {
                val query = first as BoardNoteOcrQuery
                val queries = second as BoardQueries
                val statement = p1 as SqlStatement
                statement.bindString(0, query.key as String)
                val board = query.board as BoardModel?
                statement.bindString(1, if (board != null) (queries.adapters.r as ValueAdapter).encode(board) as String else null)
                Unit
            }
            // Binds each set entry in iteration order to consecutive parameters starting at 0,
            // with null for a null entry. For example, two boards fill parameters 0 and 1, and an
            // empty set binds nothing.
            19 -> {
                val query = first as ObservedQuery
                val queries = second as BoardQueries
                val statement = p1 as SqlStatement
                (query.values as Set<*>).forEachIndexed { index, value ->
                    val board = value as BoardModel?
                    statement.bindString(index, if (board != null) (queries.adapters.r as ValueAdapter).encode(board) as String else null)
                }
                Unit
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
