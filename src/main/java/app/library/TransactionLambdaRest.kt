// Kinds 0-14 of TransactionLambda (the board, library, query and layout callers, all still out of the build);
// kind 15 (analytics consent switch) is in TransactionLambda.
package app.library

import android.media.ImageReader
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import androidx.constraintlayout.widget.ConstraintLayout
import app.board2.BoardNoteAddTask
import app.board2.CreateDigitalNoteAction
import app.board2.NoteActionTask
import app.board2.NoteCreateTask
import app.board2.NotePositionEffect
import app.adapters.ValueAdapter
import app.board.layout.GroupBoard
import app.board.GroupNote
import app.board.layout.NoteGroup
import app.callbacks.ChangeCallback
import app.collect.RowCollector
import app.data.insertGroup
import app.data.newUuid
import app.data.updateGroup
import appsupport.Benchmark
import app.events.EventChannel
import app.groups.syncGroupState
import app.heartbeat.HeartbeatStorage
import app.hint.LibraryHintBinding
import app.animation2.InitialPadding
import app.keys.stringSetKey
import app.layout.ChildPlacer
import app.layout.MeasuredChild
import app.ui2.ClickableLinkSpan
import app.model.EngineId
import app.geo.ItemId
import app.geo.NoteId
import app.model.NotePlacement
import app.navigation.OpenLinkAction
import app.note.NoteFormat
import app.note.SyncState
import app.notes.saveNote
import app.persistence.Database
import app.persistence.impl.DatabaseImpl
import app.notes2.BoardQueries
import app.notes2.NoteGroupQuery
import app.persistence.queries.NoteRow
import app.persistence.queries.QueryMapper
import app.prefs.PreferenceKey
import app.prefs.PreferencesEditor
import app.query.forEachRow
import app.query.updateNote
import app.notes2.RowMapper
import app.settings.preference.PreferenceSectionView
import app.settings.preference.SwitchPreference
import app.sql.SqlStatement
import app.state.PreviewState
import app.sync.ChangeId
import app.sync.GroupId
import app.util.readPreference
import app.util.removeEngineNotes
import app.util.saveGroupNotes
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ArrowView
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.settings.analytics.AnalyticsSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue

/**
 * A function object whose invoke casts its four captured values, and its argument, by kind. Kind 0
 * lays out the library hint overlay. Kind 1 posts work to the camera handler. Kinds 2 to 7 write
 * groups, notes and boards through the database queries. Kind 8 stacks children. Kind 9 records a
 * heartbeat value in preferences. Kinds 10 to 14 bind three parameters to a statement. Each kind
 * needs its captured values in the exact slots it casts, or it throws ClassCastException.
 */
class TransactionLambdaRest(
    val ownerRef: Any?,
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val kind: Int
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? {
        // Kind 0 returns false after it changes the shadow's padding and true otherwise, including
        // when the fragment has no view. Kinds 1 to 8 and 10 to 14 return Unit, kind 9 returns
        // null, and any other kind throws IllegalArgumentException.
        when (kind) {
            0 -> {
                val fragment = ownerRef as LibraryFragment
                val shadow = captured1 as ConstraintLayout
                val paddingDelta = captured2 as InitialPadding
                val hintBinding = captured3 as LibraryHintBinding
                val view = fragment.getView()
                if (view != null) {
                    var bottomSpace = 0
                    // Finds the lowest bottom edge among the board list's children; with no
                    // children it stays 0.
                    for (i in 0..fragment.binding.boardList.getChildCount() - 1) {
                        bottomSpace = Math.max(bottomSpace, fragment.binding.boardList.getChildAt(i).getBottom())
                    }
                    // Example: list top 100, shadow top 40, lowest child bottom 500 and padding
                    // delta top 16 give 60 + 500 + 16 = 576.
                    val paddingTop = (fragment.binding.boardList.getTop() - shadow.getTop()) + bottomSpace + paddingDelta.top
                    // The bottom bar's content edge is its bottom minus contentInset and its
                    // bottom padding. Example: shadow bottom 1900, bar bottom 1900, inset 100,
                    // padding 20 give an edge of 1780, so 120 plus the delta bottom.
                    val paddingBottom = (shadow.getBottom() - (fragment.binding.bottomBar.getBottom() - fragment.binding.bottomBar.contentInset - fragment.binding.bottomBar.getPaddingBottom())) + paddingDelta.bottom
                    // Keep waiting for the next frame until the padding matches the current layout.
                    if (shadow.getPaddingTop() != paddingTop || shadow.getPaddingBottom() != paddingBottom) {
                        shadow.setPadding(shadow.getPaddingLeft(), paddingTop, shadow.getPaddingRight(), paddingBottom)
                        return false
                    }
                    // Averages the horizontal centres of the children held by a BoardViewHolder.
                    // The boards arrow points at that average and the button arrow at the bottom
                    // bar's centre, each as a fraction of the view's width.
                    var tiltAverage = 0.0f
                    var count = 0
                    for (i in 0..fragment.binding.boardList.getChildCount() - 1) {
                        val book = fragment.binding.boardList.getChildAt(i)
                        if (fragment.binding.boardList.G(book) is BoardViewHolder) {
                            tiltAverage += ViewGeometry.viewCenterX(book)
                            count++
                        }
                    }
                    (hintBinding.boardsArrow as ArrowView).pointAt(((tiltAverage / count) / view.getWidth()))
                    (hintBinding.buttonArrow as ArrowView).pointAt((ViewGeometry.viewCenterX(fragment.binding.bottomBar) / view.getWidth()))
                    // View.INVISIBLE (4) when the space left inside the padding is below the
                    // shadow's minimum height, while selecting, or while screenSource is set;
                    // otherwise View.VISIBLE (0). A running animation is cancelled before hiding.
                    shadow.setVisibility(if (((shadow.getHeight() - shadow.getPaddingTop()) - shadow.getPaddingBottom() < shadow.getMinimumHeight()) || fragment.isSelecting || fragment.screenSource != null) {
                        shadow.animate().cancel()
                        4
                    } else {
                        0
                    })
                }
                return true
            }
            // Kind 1 hands the captured queue, event channel and image reader to
            // cameraHandler.post, so that work runs on the handler rather than in the caller.
            1 -> {
                (ownerRef as CaptureCameraView).cameraHandler.post(
                    androidx.emoji2.text.m_2(captured1 as ArrayBlockingQueue<*>, captured2 as EventChannel, captured3 as ImageReader, 3))
                return Unit
            }
            // Kind 2 updates the group row, saves the task's note as new, updates every other
            // note, and then touches the group with a fresh ChangeId and the current time.
            2 -> {
                val database = ownerRef as Database
                val group = captured1 as NoteGroup
                val task = captured2 as NoteCreateTask
                val board = captured3 as ItemId
                val impl = database as DatabaseImpl
                updateGroup(impl.groupQueries, group.group)
                for (entry in group.notes) {
                    // The task's note goes through saveNote with the task's format and placement.
                    // The continue keeps it out of updateNote below.
                    if (entry.data.uuid == task.noteUuid) {
                        val groupUuid = group.group.uuid
                        val data = entry.data
                        val placement = task.placement as NotePlacement
                        saveNote(database, board, groupUuid, data, task.format as NoteFormat, placement)
                        continue
                    }
                    updateNote(impl.noteQueries, entry.data)
                }
                // The touched group is task.groupUuid, not the uuid of the NoteGroup updated
                // above.
                impl.boardQueries.touchGroup(ChangeId(UUID.randomUUID()), Instant.now(), task.groupUuid)
                return Unit
            }
            // Kind 3 inserts the group into the task's board, saves its one note there, and then
            // touches the board.
            3 -> {
                val database = ownerRef as Database
                val task = captured1 as BoardNoteAddTask
                val group = captured2 as NoteGroup
                val entry = captured3 as GroupNote
                val groupQueries = (database as DatabaseImpl).groupQueries
                val board = task.board
                insertGroup(groupQueries, board, group.group)
                saveNote(database, task.board, task.groupUuid, entry.data, task.format, task.placement)
                database.boardQueries.touchBoard(ChangeId(UUID.randomUUID()), Instant.now(), board)
                return Unit
            }
            // Kind 4 creates a board named and dated from the GroupBoard's info, with the action's
            // colour and font and SyncState.NONE. It then inserts the group and saves the group's
            // first note. first() throws NoSuchElementException on a group without notes.
            4 -> {
                val database = ownerRef as Database
                val action = captured1 as CreateDigitalNoteAction
                val groupBoard = captured2 as GroupBoard
                val group = captured3 as NoteGroup
                val impl = database as DatabaseImpl
                val boardQueries = impl.boardQueries
                val board = action.board
                val changeId = ChangeId(UUID.randomUUID())
                val info = groupBoard.info
                val name = info.name
                val createdAt = info.createdAt
                val format = action.format
                val colorValue = format.colorValue
                val textStyle = format.textStyle
                boardQueries.insertBoard(board, changeId, name, createdAt, colorValue, false, null, textStyle?.font, SyncState.NONE, null, null, null,
                    null, null, action.origin)
                insertGroup(impl.groupQueries, action.board, group.group)
                saveNote(database, action.board, group.group.uuid, (group.notes.first() as GroupNote).data, action.format, action.placement)
                return Unit
            }
            // Kind 5 deletes a group. It collects the group's notes into removedNotes and their
            // engine notes by EngineId, touches the group, deletes it, removes the engine notes
            // per engine, and then deletes orphaned OCR requests. Each benchmark split marks the
            // end of one stage.
            5 -> {
                val database = ownerRef as Database
                val effect = captured1 as NotePositionEffect
                val benchmark = captured2 as Benchmark
                val removedNotes = captured3 as LinkedHashSet<*>
                val engineNotes = LinkedHashMap<EngineId, Set<*>>()
                val impl = database as DatabaseImpl
                val noteQueries = impl.noteQueries
                val groupUuid = effect.groupUuid
                forEachRow(NoteGroupQuery(noteQueries, groupUuid, QueryMapper(RowMapper(4), 11, noteQueries)), RowCollector(removedNotes, 21, engineNotes))
                benchmark.split("loadedData")
                // The group is touched before it is deleted; the same group uuid is used for both
                // calls.
                impl.boardQueries.touchGroup(ChangeId(UUID.randomUUID()), Instant.now(), groupUuid)
                impl.groupQueries.deleteGroup(groupUuid)
                benchmark.split("deletedGroup")
                for ((key, value) in engineNotes) {
                    removeEngineNotes(impl.engineNoteQueries, key, value)
                }
                benchmark.split("removedEngineNotes")
                impl.ocrRequestQueries.deleteOrphaned()
                benchmark.split("ocrRequestCleanup")
                return Unit
            }
            // Kind 6 runs once per NoteRow, copying the note under a fresh NoteId and recording
            // old to new in noteIds. getValue throws NoSuchElementException when a row's engine or
            // group has no entry, so both maps must be filled before rows are copied. A row
            // without an engine stays without one.
            6 -> {
                val noteIds = ownerRef as LinkedHashMap<NoteId, NoteId>
                val database = captured1 as Database
                val engineIds = captured2 as Map<EngineId, EngineId>
                val groupIds = captured3 as LinkedHashMap<GroupId, GroupId>
                val row = p0 as NoteRow
                val newId = NoteId(newUuid())
                noteIds.put(row.uuid, newId)
                val noteQueries = (database as DatabaseImpl).noteQueries
                val engineId = row.engineId
                noteQueries.insertNote(newId, row.text, row.colorArgb, row.positionX, row.positionY, row.width, row.height, row.sizeClass,
                    row.orderIndex, row.fontSize, row.rotation, row.detectMode, row.isDigital, row.inkColor, row.placement, row.textElement,
                    row.ocrText, if (engineId != null) engineIds.getValue(engineId) else null, groupIds.getValue(row.groupUuid), null, row.createdAt)
                return Unit
            }
            // Kind 7 merges the source group into the target. It syncs the source's state,
            // collects the source's note ids before mergeFrom, moves those notes to the target
            // group, saves the target's notes, deletes the source group and touches the board.
            7 -> {
                val database = ownerRef as Database
                val task = captured1 as NoteActionTask
                val source = captured2 as NoteGroup
                val target = captured3 as NoteGroup
                database.syncGroupState(task.board as ItemId, task.sourceGroup as GroupId, group = source)
                val noteIds = source.notes.map { (it as GroupNote).data.uuid }
                target.mergeFrom(source)
                val impl = database as DatabaseImpl
                impl.noteQueries.moveToGroup(task.targetGroup as GroupId, noteIds)
                saveGroupNotes(database, target)
                impl.groupQueries.deleteGroup(task.sourceGroup as GroupId)
                impl.boardQueries.touchBoard(ChangeId(UUID.randomUUID()), Instant.now(), task.board as ItemId)
                return Unit
            }
            8 -> {
                // Each non-null child is placed at x 0, one below another; a null child takes no
                // space. Example: heights 40, null, 60 and 20 put the children at y 0, 40 and 100.
                val placer = p0 as ChildPlacer
                val viewHolder = ownerRef as MeasuredChild?
                val viewHolder2 = captured1 as MeasuredChild?
                val viewHolder3 = captured2 as MeasuredChild?
                val viewHolder4 = captured3 as MeasuredChild?
                // Stack the children vertically, one below the other.
                var offset = 0
                if (viewHolder != null) {
                    ChildPlacer.place(placer, viewHolder, 0, offset)
                    // Plain assignment suffices here because offset is still 0 at this point.
                    offset = viewHolder.height
                }
                if (viewHolder2 != null) {
                    ChildPlacer.place(placer, viewHolder2, 0, offset)
                    offset += viewHolder2.height
                }
                if (viewHolder3 != null) {
                    ChildPlacer.place(placer, viewHolder3, 0, offset)
                    offset += viewHolder3.height
                }
                if (viewHolder4 != null) {
                    ChildPlacer.place(placer, viewHolder4, 0, offset)
                }
                return Unit
            }
            // Kind 9 adds value to the string set under setKey. A value equal to the last recorded
            // one is only moved from the key that holds it when that key's name differs from
            // keyName. A new value raises the count and becomes the last value.
            9 -> {
                val storage = ownerRef as HeartbeatStorage
                val value = captured1 as String
                val keyName = captured2 as String
                val setKey = captured3 as PreferenceKey
                val prefs = p0 as PreferencesEditor
                val zero = 0L
                if ((readPreference(prefs, HeartbeatStorage.LAST_VALUE_KEY, "") as String) == value) {
                    val existingKey = storage.findKeyContaining(prefs, value)
                    // Nothing changes when no key holds the value or it already sits under
                    // keyName.
                    if (existingKey != null && existingKey.name != keyName) {
                        synchronized(storage) {
                            storage.removeValue(prefs, value)
                            val stored = readPreference(prefs, setKey, HashSet<String>()) as Collection<String>
                            // The stored set is copied before the add, so the read collection
                            // itself is left as it was.
                            val updated = HashSet(stored)
                            updated.add(value)
                            prefs.putSet(setKey, updated)
                        }
                    }
                } else {
                    val countKey = HeartbeatStorage.COUNT_KEY
                    var count = readPreference(prefs, countKey, zero) as Long
                    // At 30 stored entries the oldest one is dropped first.
                    if (count + 1L == 30L) {
                        synchronized(storage) {
                            val currentCount = readPreference(prefs, countKey, zero) as Long
                            var oldestKeyName = ""
                            var oldestSet: Set<String> = HashSet()
                            var oldest: String? = null
                            // Scans every Set-valued preference for the smallest string by
                            // compareTo, remembering the key name and set it came from. Items not
                            // smaller than the current candidate are skipped, so on a tie the
                            // first one found stays.
                            for ((key, entryValue) in prefs.asMap()) {
                                if (entryValue is Set<*>) {
                                    val values = entryValue as Set<String>
                                    for (item in values) {
                                        if (oldest != null && oldest.compareTo(item) <= 0) {
                                            continue
                                        }
                                        oldestKeyName = (key as PreferenceKey).name
                                        oldest = item
                                        oldestSet = values
                                    }
                                }
                            }
                            val remaining = HashSet<String?>(oldestSet)
                            remaining.remove(oldest)
                            // Writes that set back without the dropped item, under a string set
                            // key rebuilt from its name.
                            prefs.putSet(stringSetKey(oldestKeyName), remaining)
                            count = currentCount - 1L
                            prefs.put(HeartbeatStorage.COUNT_KEY, count)
                        }
                    }
                    val stored = readPreference(prefs, setKey, HashSet<String>()) as Collection<String>
                    val updated = HashSet(stored)
                    updated.add(value)
                    prefs.putSet(setKey, updated)
                    prefs.put(HeartbeatStorage.COUNT_KEY, count + 1L)
                    prefs.put(HeartbeatStorage.LAST_VALUE_KEY, value)
                }
                return null
            }
            // Kinds 10 to 14 bind index 0 as a string, index 1 as epoch milliseconds (or null for
            // a null Instant) and index 2 as an encoded id string. Kind 10 encodes a ChangeId and
            // an ItemId with the BoardQueries adapters.
            10 -> {
                val sqLiteStatement = p0 as SqlStatement
                val adapters = (ownerRef as BoardQueries).adapters
                val instant = captured2 as Instant?
                sqLiteStatement.bindString(0, (adapters.p as ValueAdapter<Any?, Any?>).encode(captured1 as ChangeId) as String)
                sqLiteStatement.bindLong(1, if (instant != null) instant.toEpochMilli() else null)
                sqLiteStatement.bindString(2, (adapters.o as ValueAdapter<Any?, Any?>).encode(captured3 as ItemId) as String)
                return Unit
            }
            // Same layout as kind 10, but index 2 is a NoteId encoded by noteAdapters.uuidAdapter.
            11 -> {
                val sqLiteStatement2 = p0 as SqlStatement
                val queries = ownerRef as BoardQueries
                val instant = captured2 as Instant?
                sqLiteStatement2.bindString(0, (queries.adapters.p as ValueAdapter<Any?, Any?>).encode(captured1 as ChangeId) as String)
                sqLiteStatement2.bindLong(1, if (instant != null) instant.toEpochMilli() else null)
                sqLiteStatement2.bindString(2, (queries.noteAdapters.uuidAdapter as ValueAdapter<Any?, Any?>).encode(captured3 as NoteId) as String)
                return Unit
            }
            // Same layout, but index 2 is a GroupId encoded by groupAdapters.uuidAdapter.
            12 -> {
                val sqLiteStatement3 = p0 as SqlStatement
                val queries = ownerRef as BoardQueries
                val lastChecked = captured2 as Instant?
                sqLiteStatement3.bindString(0, (queries.adapters.p as ValueAdapter<Any?, Any?>).encode(captured1 as ChangeId) as String)
                sqLiteStatement3.bindLong(1, if (lastChecked != null) lastChecked.toEpochMilli() else null)
                sqLiteStatement3.bindString(2, (queries.groupAdapters.uuidAdapter as ValueAdapter<Any?, Any?>).encode(captured3 as GroupId) as String)
                return Unit
            }
            // Here ownerRef and captured1 are raw strings for indexes 0 and 1, and the
            // BoardQueries comes from captured2 to encode the ItemId.
            13 -> {
                val sqLiteStatement4 = p0 as SqlStatement
                sqLiteStatement4.bindString(0, ownerRef as String)
                sqLiteStatement4.bindString(1, captured1 as String)
                sqLiteStatement4.bindString(2, ((captured2 as BoardQueries).adapters.o as ValueAdapter<Any?, Any?>).encode(captured3 as ItemId) as String)
                return Unit
            }
            // ownerRef is the raw string for index 0 and captured1 is the optional Instant. The
            // BoardQueries comes from captured2 to encode the ItemId at index 2.
            14 -> {
                val sqLiteStatement5 = p0 as SqlStatement
                val instant = captured1 as Instant?
                val queries = captured2 as BoardQueries
                sqLiteStatement5.bindString(0, ownerRef as String)
                sqLiteStatement5.bindLong(1, if (instant != null) instant.toEpochMilli() else null)
                sqLiteStatement5.bindString(2, (queries.adapters.o as ValueAdapter<Any?, Any?>).encode(captured3 as ItemId) as String)
                return Unit
            }
            else -> throw IllegalArgumentException()
        }
    }
}
