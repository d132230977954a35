/*
 * Adapts many database and UI callbacks to one function type: the integer kind picks a branch, and
 * that branch casts the two stored values and the call argument to the types it expects. Binding
 * branches encode ids or values into a prepared statement's positional parameters and return Unit.
 * Mapping branches read a cursor row column by column and pass the decoded values to a factory.
 * The remaining branches react to an update check, edit or save board groups, drop a tracked job,
 * or load a whole board with its notes and groups.
 */
package app.notes2

import android.util.JsonReader
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardView
import java.io.StringReader
import java.time.Instant
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import app.actions.ActionCallback
import app.adapters.AdapterHolder
import app.appupdate.UpdateClient
import app.appupdate.UpdateInfo
import app.appupdate.UpdateOptions
import app.assembly.BoardFactory
import app.assembly.GroupAssembler
import app.assembly.NoteCollector
import app.board.Board
import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.callbacks.ResultCallback
import app.codec.TextCodec
import app.persistence.Database
import app.database.impl.AppDatabase
import app.geo.ItemId
import app.geo.SyncId
import app.groups.GroupStore
import app.support2.SupportUtils
import sytelio.ModelFactory
import app.note.StoredValue
import app.notes.NoteStore
import app.noteeditor.BoardPresenter
import app.sqldriver.Cursor2
import app.sqldriver.SqlStatement
import app.sqlruntime.ColumnAdapter
import app.update.UpdateController

/**
 * arg1 and arg2 have no fixed type because their meaning depends on kind, so a mismatch between
 * kind and the stored objects only shows up as a ClassCastException when invoke runs.
 */
class NoteRowMapper3(
    val arg1: Any?,
    val kind: Int,
    val arg2: Any?
) : (Any?) -> Any? {

    /**
     * Builds a kind 1 binder; the arguments are swapped so the bindings land in arg1 and the
     * holder of uuids in arg2, which is where branch 1 reads them.
     */
    constructor(arg0: ArgsHolder, arg1: QueryBindings) : this(arg1, 1, arg0)

    /**
     * The parameter is a statement for binders and a cursor for row mappers; other branches take
     * an update summary, a string or a throwable, or ignore it. Binders and side-effect branches
     * return Unit.
     */
    override fun invoke(statement: Any?): Any? = when (kind) {
        0 -> {
            val bindings = arg1 as QueryBindings
            val args = arg2 as NoteBase
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            // Encodes the note's uuid through the sync id column adapter and binds it as text at
            // parameter index 0.
            statement.bindString(0, (bindings.columnAdapters.syncIdAdapter as ColumnAdapter).encode(args.noteUuid) as String)
            Unit
        }
        1 -> {
            val args = arg2 as ArgsHolder
            val bindings = arg1 as QueryBindings
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            // Each uuid is bound at its own index in the list, so a list of three binds parameters
            // 0, 1 and 2, and an empty list binds nothing.
            for ((i, uuid) in (args.argument as ArrayList<*>).withIndex()) {
                statement.bindString(i, (bindings.columnAdapters.syncIdAdapter as ColumnAdapter).encode(uuid as SyncId) as String)
            }
            Unit
        }
        2 -> {
            val mapper = arg1 as ModelFactory
            val args = arg2 as InvalidImageEvent
            @Suppress("UNCHECKED_CAST")
            val cursor = statement as Cursor2
            // Column 0 is decoded through the row adapter, column 1 holds milliseconds since the
            // epoch, and columns 2 and 3 are required text; a null in columns 1 to 3 makes the !!
            // checks throw NullPointerException.
            mapper(
                SupportUtils.decodeColumn(cursor, 0, (args.rowAdapters as AdapterHolder).adapter as ColumnAdapter),
                Instant.ofEpochMilli(cursor.getLong(1)!!),
                cursor.getString(2)!!,
                cursor.getString(3)!!
            )
        }
        3 -> {
            val bindings = arg1 as InvalidImageEvent
            val args = arg2 as ImageUuid
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            // Both item ids are encoded with the same adapter and bound in order at indexes 0 and
            // 1.
            statement.bindString(0, (bindings.columnAdapters.itemIdAdapter as ColumnAdapter).encode(args.firstArgument as ItemId) as String)
            statement.bindString(1, (bindings.columnAdapters.itemIdAdapter as ColumnAdapter).encode(args.secondArgument as ItemId) as String)
            Unit
        }
        4 -> {
            val bindings = arg1 as InvalidImageEvent
            val args = arg2 as ArgsHolder
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            statement.bindString(0, (bindings.columnAdapters.itemIdAdapter as ColumnAdapter).encode(args.argument as ItemId) as String)
            Unit
        }
        5 -> {
            val creator = arg1 as InitiatedFrom
            val args = arg2 as CaptureWriter
            @Suppress("UNCHECKED_CAST")
            val cursor = statement as Cursor2
            // Columns 1 and 2 must be non-null doubles, while columns 3 to 13 may be null and are
            // passed on as null.
            val adapters = args.adapters
            creator.create(
                SupportUtils.decodeColumn(cursor, 0, adapters.uuidAdapter),
                cursor.getDouble(1)!!,
                cursor.getDouble(2)!!,
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13)?.let { json ->
                    // The column holds a JSON array of strings.
                    val reader = JsonReader(StringReader(json))
                    // A null column yields a null list because of the let above, and "[]" yields
                    // an empty list; malformed JSON makes the reader throw instead of returning
                    // part of a list.
                    val list = ArrayList<String>()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        list.add(reader.nextString())
                    }
                    reader.endArray()
                    list
                }
            )
        }
        6 -> {
            val bindings = arg1 as CaptureWriter
            val args = arg2 as ArgsHolder
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            statement.bindString(0, (bindings.columnAdapters.itemIdAdapter as ColumnAdapter).encode(args.argument as ItemId) as String)
            Unit
        }
        // Reads a five-column row made of a required id, two required strings, a millisecond
        // timestamp and a value decoded from text by the codec, and passes them in that order to
        // the five-argument creator.
        7 -> {
            @Suppress("UNCHECKED_CAST")
            val creator = arg1 as (Any?, Any?, Any?, Any?, Any?) -> Any?
            val args = arg2 as DatabaseQueries
            @Suppress("UNCHECKED_CAST")
            val cursor = statement as Cursor2
            creator(
                cursor.getLong(0)!!,
                cursor.getString(1)!!,
                cursor.getString(2)!!,
                Instant.ofEpochMilli(cursor.getLong(3)!!),
                ((args.adapters as AdapterHolder).adapter as TextCodec).decode(cursor.getString(4)!!)
            )
        }
        8 -> {
            val bindings = arg1 as DatabaseQueries
            val args = arg2 as ArgsHolder
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            // The stored value is encoded through the adapter holder's codec, the same path that
            // branch 7 uses to decode column 4.
            statement.bindString(0, ((bindings.adapters as AdapterHolder).adapter as TextCodec).encode(args.argument as StoredValue) as String)
            Unit
        }
        9 -> {
            val creator = arg1 as EntityFactory2
            val args = arg2 as DatabaseQueries
            @Suppress("UNCHECKED_CAST")
            val cursor = statement as Cursor2
            // Only columns 5 and 6 may be null: a null column 6 gives a null Instant instead of
            // throwing, and the other columns are required.
            creator.create(
                cursor.getLong(0)!!,
                SupportUtils.decodeColumn(cursor, 1, (args.adapters as AdapterSet).uuidAdapter),
                cursor.getString(2)!!,
                Instant.ofEpochMilli(cursor.getLong(3)!!),
                cursor.getString(4)!!,
                cursor.getString(5),
                cursor.getLong(6)?.let { Instant.ofEpochMilli(it) }
            )
        }
        10 -> {
            val bindings = arg1 as DatabaseQueries
            val args = arg2 as ItemId
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            // Here the item id is the second value itself, whereas branch 11 takes it from a
            // holder; both encode through the uuid adapter into parameter 0.
            statement.bindString(0, (bindings.adapters as AdapterSet).uuidAdapter.encode(args) as String)
            Unit
        }
        11 -> {
            val bindings = arg1 as DatabaseQueries
            val args = arg2 as ArgsHolder
            @Suppress("UNCHECKED_CAST")
            val statement = statement as SqlStatement
            statement.bindString(0, (bindings.adapters as AdapterSet).uuidAdapter.encode(args.argument as ItemId) as String)
            Unit
        }
        12 -> {
            val self = arg1 as UpdateController
            val result = self.launcher
            val prefs = arg2 as UpdateClient
            val summary = statement as UpdateInfo
            // Nothing happens while state is 0. Otherwise an availability of 2 is checked before
            // the install status, so a summary that matches both only takes the first path.
            if (self.state != 0) {
                when {
                    summary.availability == 2 -> {
                        // The priority picks the update type: 0 to 3 gives type 0, 4 or 5 gives
                        // type 1, and anything else, such as -1 or 6, falls back to type 0. For
                        // example, priority 4 sets updateType to 1 and starts the flow with
                        // builder(1).
                        val slot = summary.priority
                        when {
                            slot in 0..3 -> {
                                self.updateType = 0
                                // The flow starts only if the summary yields an intent for plain
                                // options of that type; the options actually passed are enabled
                                // and have the value 2 ORed into their flags.
                                if (summary.intentFor(UpdateOptions.builder(0).build()) != null) {
                                    UpdateClient.startUpdateFlow(summary, result, UpdateOptions.builder(0).apply { enabled = true; flags = flags or 2 }.build())
                                }
                            }
                            slot in 4..5 -> {
                                self.updateType = 1
                                if (summary.intentFor(UpdateOptions.builder(1).build()) != null) {
                                    UpdateClient.startUpdateFlow(summary, result, UpdateOptions.builder(1).apply { enabled = true; flags = flags or 2 }.build())
                                }
                            }
                            else -> {
                                self.updateType = 0
                                if (summary.intentFor(UpdateOptions.builder(0).build()) != null) {
                                    UpdateClient.startUpdateFlow(summary, result, UpdateOptions.builder(0).apply { enabled = true; flags = flags or 2 }.build())
                                }
                            }
                        }
                    }
                    summary.installStatus == 11 -> {
                        // Shows the downloaded message, with the client wrapped in an action
                        // callback of kind 7.
                        val message = self.context.resources.getString(R.string.update_has_been_downloaded)
                        UpdateController.showMessage(self, message, 0, ActionCallback(7, prefs), 6)
                    }
                }
            }
            Unit
        }
        13 -> {
            val self = arg1 as GroupBoard
            val group = arg2 as NoteGroup
            @Suppress("UNCHECKED_CAST")
            val noteId = statement as String
            val boardState = BoardView.DEFAULT_STATE
            // Passes the group's uuid and the received string to the board's text update.
            self.updateText(group.group.uuid, noteId)
            Unit
        }
        14 -> {
            val self = arg1 as BoardPresenter
            val cause = statement as Throwable?
            @Suppress("UNCHECKED_CAST")
            (self.jobs as MutableMap<Any?, Any?>).remove(arg2)
            Unit
        }
        15 -> {
            val self = arg1 as Database
            val group = arg2 as NoteGroup
            val appDb = self as AppDatabase
            // The group row is written first, then each of its notes in list order; a group
            // without notes writes only the group row.
            GroupStore.writeGroup(appDb.groupQueries, group.group)
            val attrs = group.content
            for (attr in attrs.notes) {
                NoteStore.writeNote(appDb.noteQueries, attr.note)
            }
            Unit
        }
        else -> {
            // Loads a complete board by its id from the given database, or returns null when no
            // board row matches.
            val self = arg1 as Database
            val noteId = arg2 as ItemId
            val appDb = self as AppDatabase
            val query = appDb.boardQueries
            val factory = BoardFactory.INSTANCE
            // executeAsOneOrNull gives null when no row matches, so the branch ends early without
            // running the note, attachment, link or group queries.
            val note = BoardByUuidQuery(query, noteId, BoardQueriesCallback(query, 8)).executeAsOneOrNull() as Board?
            if (note == null) {
                null
            } else {
                // The collector receives this insertion-ordered map and the counter, and the same
                // map object is later given to the group assembler, so the note query runs before
                // the group query.
                val notesByUuid = LinkedHashMap<Any?, Any?>()
                val counter = Ref.IntRef()
                val noteQueries = appDb.noteQueries
                val collector = NoteCollector(counter, notesByUuid)
                NoteStore.runQuery(
                    NotesByBoardQuery(noteQueries, noteId, NoteQueriesCallback(collector, 18, noteQueries), 0.toByte()),
                    ResultCallback(6)
                )
                // associateBy keys each row by its uuid; if two rows shared a uuid, the later row
                // would replace the earlier one in the map.
                val notes0Map = appDb.attachmentQueries.selectByBoard(noteId).executeAsList().associateBy { it.uuid }
                val notes1Map = appDb.linkQueries.selectByBoard(noteId).executeAsList().associateBy { it.uuid }
                val groupQueries = appDb.groupQueries
                // The assembler takes the link map, the collected notes and the attachment map,
                // and is handed to the group query's callback, which maps each group row.
                val assembler = GroupAssembler(notes1Map, notesByUuid, notes0Map)
                val overlays = GroupsByBoardQuery(
                    groupQueries,
                    noteId,
                    GroupQueriesCallback(assembler, 28, groupQueries),
                    '\u0000'
                ).executeAsList()
                // Combines the board row with the groups in the order the group query returned
                // them.
                GroupBoard(note, overlays)
            }
        }
    }
}
