/*
 * Turns one Function1 class into many small callbacks: the caseIndex stored at construction picks
 * which branch invoke runs. Every branch reads three untyped captures and the single parameter,
 * casting each to the type that branch needs. The branches cover several jobs: building archive
 * note models grouped by group, remapping groups and group titles into a database, moving a note
 * into a group, writing board updates and thumbnails, loading board details, batching sync
 * requests, binding SQL statement parameters, and a few UI callbacks. Branches 3 and 4 share one
 * LinkedHashMap of group keys to new uuids, so branch 3 must run for a group before branch 4 sees
 * any of that group's title notes.
 */
package app.board

import actions.moveNoteToGroup
import app.analytics.AnalyticsTracker
import analytics.GroupListLambda
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.cash.sqldelight.db.SqlPreparedStatement
import bindings.ArrowBinding
import app.note.BoardDetails
import app.note.DetectMode
import boardstate.BoardNote
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.common.ui.ArrowView
import com.quaranix.postit.common.ui.NoteCenteringRecyclerView
import com.quaranix.postit.common.ui.plusbutton.PlusButton
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.miro.api.MiroApiImpl
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.notedetails.OcrInputEditText
import com.quaranix.postit.feature.settings.analytics.AnalyticsSettingsFragment
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.settings.updateNoAwait
import core.ConnectivityUpdateResult
import app.content.ErrorReporter
import app.content.ParcelableUpdateResult
import app.content.ParcelableUuid2
import core.ThumbnailId
import app.content.Typefaces
import app.persistence.Database
import groups.loadNoteGroup
import groups.saveNoteGroup
import grouping.upsertGroup
import helpers.FragmentUtils
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import notedetails.NoteDetailsAdapter
import notedetails.NoteViewHolder
import app.notes2.BoardQueries
import app.notes2.CaptureWriter
import app.notes2.Group
import app.notes2.GroupDao
import queries.GroupQuery
import app.notes2.GroupTitleNote
import queries.GroupTitleQuery
import app.notes2.Note
import app.notes2.NoteDao
import settingsupdates.SettingsUpdateLambda
import settingsui.ToggleController
import app.ui2.BoardSource
import storage.AppDatabase
import app.notes.NoteBatchRequest
import app.board2.BoardUpdateEffect
import app.board2.NoteActionTask
import appsupport.Benchmark
import java.time.Instant
import java.util.Collections
import java.util.UUID

/**
 * The three captures have no fixed meaning; each branch gives them its own. A capture of the wrong
 * type fails only when invoke runs, with a ClassCastException. Any caseIndex outside 0 to 23 falls
 * to the else branch, which positions the arrow.
 */
class MultiplexLambda(
    @JvmField val firstCapture: Any?,
    @JvmField val secondCapture: Any?,
    @JvmField val thirdCapture: Any?,
    @JvmField val caseIndex: Int
) : Function1<Any?, Any?> {

    /**
     * Builds a case 4 callback and reorders the arguments to match that branch's casts: groupUuids
     * becomes firstCapture, folderIds becomes secondCapture and database becomes thirdCapture.
     */
    constructor(
        database: Database,
        groupUuids: LinkedHashMap<*, *>,
        folderIds: Map<*, *>
    ) : this(groupUuids, folderIds, database, 4)

    /**
     * Side-effect branches return Unit, and the others return a value the caller must cast.
     * Generic arguments are erased at runtime, so a cast such as Map<NoteId, ...> checks only the
     * outer type, and a wrong element type fails later, where an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(param: Any?): Any? =
        when (caseIndex) {
            0 -> {
                // Case 0 appends one archive note per call to the list for that note's groupUuid.
                // The LinkedHashMap keeps groups in the order their first note arrived, and each
                // list keeps the order in which its notes were passed in.
                val groupedNotes = firstCapture as LinkedHashMap<Any?, MutableList<PostItArchiveModel.Note>>
                val noteEditInfo = secondCapture as Map<NoteId, PostItArchiveModel.Note.EditInfo>
                val noteOcrInfo = thirdCapture as Map<NoteId, PostItArchiveModel.Note.OcrInfo>
                val note = param as Note
                // getOrPut creates an empty list the first time a groupUuid is seen, so no group
                // needs to be registered beforehand.
                val noteList = groupedNotes.getOrPut(note.groupUuid) { ArrayList() }

                // A note with no entry in either info map gets null for that info, and the null
                // goes into the model unchanged.
                val editInfo = noteEditInfo[note.id]
                val ocrInfo = noteOcrInfo[note.id]

                // The mode is chosen by ordinal: 0 gives "background-separation" and 1 gives
                // "geometric-only". Any other ordinal throws NoWhenBranchMatchedException, so a
                // new capture mode constant needs its own branch here.
                val captureMode =
                    when (note.captureMode.ordinal) {
                        0 -> "background-separation"
                        1 -> "geometric-only"
                        else -> throw NoWhenBranchMatchedException()
                    }

                noteList.add(
                    PostItArchiveModel.Note(
                        note.id,
                        note.kind,
                        note.style,
                        note.colorIndex,
                        note.textColor,
                        note.textSize,
                        note.x,
                        note.y,
                        note.width,
                        note.height,
                        note.size,
                        note.rotation,
                        captureMode,
                        note.backgroundColor,
                        note.text,
                        note.locked,
                        note.folderId,
                        note.description,
                        editInfo,
                        ocrInfo
                    )
                )
                Unit
            }

            // Case 1 passes the three captures and the ApiService parameter straight to
            // createWidget and returns whatever that call returns.
            1 ->
                MiroApiImpl.createWidget(
                    firstCapture as String,
                    secondCapture as String,
                    thirdCapture as MiroRequests.CreateWidget,
                    param as MiroApiImpl.ApiService
                )

            // Case 2 shows the note nearest the middle of the list's padded area, fixes keyboard
            // focus to match, and always returns true.
            2 -> {
                val recyclerView =
                    firstCapture as NoteCenteringRecyclerView
                val adapter =
                    secondCapture as NoteDetailsAdapter
                val fragment =
                    thirdCapture as NoteDetailsFragment

                // The centre lies inside the padding. For example, a width of 1080 with 40 px
                // padding on each side gives 40 + 1000 / 2 = 540.
                val viewX =
                    recyclerView.paddingLeft.toFloat() +
                            (recyclerView.width -
                                    recyclerView.paddingLeft -
                                    recyclerView.paddingRight)
                                .toFloat() / 2.0f
                val viewY =
                    recyclerView.paddingTop.toFloat() +
                            (recyclerView.height -
                                    recyclerView.paddingTop -
                                    recyclerView.paddingBottom)
                                .toFloat() / 2.0f
                val childCount =
                    recyclerView.childCount
                var closestHolder: NoteViewHolder? = null
                // Starting at Float.MAX_VALUE lets the first eligible holder win whatever its
                // distance. After that, the strict less-than keeps the earlier child when two
                // distances tie.
                var closestDistance = Float.MAX_VALUE
                // Find the note holder closest to the center of the list
                for (index in 0 until childCount) {
                    val child: View =
                        recyclerView.getChildAt(index)
                    // Children whose holder is not a NoteViewHolder come back null from the safe
                    // cast and are skipped.
                    val holder =
                        recyclerView.findContainingViewHolder(child) as? NoteViewHolder

                    if (holder != null) {
                        val distance =
                            ViewGeometry.distanceToDrawnView(child, viewX, viewY)
                        if (distance < closestDistance) {
                            // A child whose adapter position is -1 (RecyclerView.NO_POSITION) is
                            // never chosen, even when it is nearest.
                            if (recyclerView.getChildAdapterPosition(child) != -1) {
                                closestHolder = holder
                                closestDistance = distance
                            }
                        }
                    }
                }
                // If no holder qualified, or the holder has no bound item, the branch does nothing
                // else and still returns true.
                val noteId =
                    closestHolder?.boundItem()?.id
                if (noteId != null) {
                    // The position comes from the adapter's own lookup by id, not from the chosen
                    // child. If the id is no longer in the adapter, nothing changes.
                    val position =
                        adapter.positionOf(noteId)
                    if (position != null) {
                        val element =
                            adapter.items[position]
                        // showNote and the focus handling run only when the centred note differs
                        // from the one already shown, so repeated calls on the same note only
                        // redraw the page indicator.
                        if (element.id != fragment.currentNoteId()) {
                            fragment.showNote(element)

                            val holder =
                                recyclerView.findViewHolderForAdapterPosition(position)

                            val field: OcrInputEditText =
                                (holder as NoteViewHolder).ocrInput

                            val activity: Activity? =
                                fragment.activity

                            val current: View? =
                                activity?.currentFocus

                            // This compares view ids, not view instances. Focus held by any view
                            // with the same id as this holder's OCR field counts as a match. If
                            // focus is elsewhere, or nothing has focus, focus is left alone.
                            if (current != null && field.id == current.id) {
                                // A focusable field takes over focus, with the cursor at the end
                                // of its text.
                                if (field.isFocusable) {
                                    field.requestFocus()
                                    field.setSelection(field.text.length)
                                } else {
                                    // A field that cannot take focus has its focus dropped and
                                    // parked on the anchor view, and the keyboard is hidden if the
                                    // fragment still has an activity.
                                    current.clearFocus()
                                    fragment.binding
                                        .focusAnchor
                                        .requestFocus()
                                    val currentActivity =
                                        fragment.activity
                                    if (currentActivity != null) {
                                        ErrorReporter.hideKeyboard(currentActivity)
                                    }
                                }
                            }
                        }

                        // The indicator is invalidated whenever the note's position was found,
                        // even if the shown note did not change.
                        fragment.binding.pageIndicator.invalidate()
                    }
                }
                true
            }

            3 -> {
                // Case 3 gives a group a new random uuid, records that uuid under the group's key
                // in the shared map, and inserts the group row under it.
                val groupUuidById =
                    firstCapture as LinkedHashMap<Any?, ParcelableUuid2>
                val appDb =
                    secondCapture as Database
                val boardId =
                    thirdCapture as ItemId
                val group = param as Group

                val uuid = ParcelableUuid2(UUID.randomUUID())
                // If the same group key arrives twice, the later uuid replaces the earlier one in
                // the map. Later title lookups then use the second uuid, while both rows stay
                // inserted.
                groupUuidById[group.key] = uuid

                (appDb as AppDatabase).groupQueries.insertGroup(
                    uuid,
                    group.name,
                    group.x,
                    group.y,
                    group.width,
                    group.height,
                    group.color,
                    boardId,
                    group.createdAt
                )
                Unit
            }

            // Case 4 inserts a group title row. It relies on the map filled by case 3 and on a map
            // from old to new folder ids.
            4 -> {
                val appDb =
                    thirdCapture as Database
                val groupUuidById =
                    firstCapture as LinkedHashMap<Any?, ParcelableUuid2>
                val folderIdById =
                    secondCapture as Map<FolderId, FolderId>
                val titleNote = param as GroupTitleNote

                val groupTitleQueries =
                    (appDb as AppDatabase).groupTitleQueries
                val folderId = titleNote.folderId
                // getValue throws NoSuchElementException when the title's groupKey was never added
                // by case 3. The folder id is remapped the same way: a missing mapping throws, and
                // a null folder id stays null.
                groupTitleQueries.insertGroupTitle(
                    groupUuidById.getValue(titleNote.groupKey),
                    titleNote.text,
                    titleNote.width,
                    titleNote.height,
                    titleNote.size,
                    titleNote.style,
                    titleNote.locked,
                    titleNote.backgroundColor,
                    titleNote.kind,
                    titleNote.captureMode,
                    titleNote.recognizedText,
                    if (folderId != null) folderIdById.getValue(folderId) else null,
                    titleNote.description
                )
                Unit
            }

            // Case 5 upserts the group and then gives its board a new random ThumbnailId stamped
            // with the current time. The board's thumbnail id therefore changes on every call,
            // even if the group data did not.
            5 -> {
                val varDb =
                    firstCapture as Database
                val noteGroup =
                    secondCapture as NoteGroup
                val boardId =
                    thirdCapture as ItemId

                val appDb =
                    varDb as AppDatabase
                upsertGroup(appDb.groupQueries, noteGroup.group)
                appDb
                    .boardQueries
                    .updateThumbnailForBoard(
                        ThumbnailId(UUID.randomUUID()),
                        Instant.now(),
                        boardId
                    )
                Unit
            }

            // Case 6 moves a note into a group. When a source note exists, it also turns that note
            // into the group's title, then refreshes the group's thumbnail.
            6 -> {
                val varDb =
                    firstCapture as Database
                val boardId =
                    secondCapture as ItemId
                val updateGroupTask =
                    thirdCapture as NoteActionTask

                // The move runs first, before any branching, so the note is in the group whether
                // or not a source note is given.
                moveNoteToGroup(
                    varDb,
                    boardId,
                    updateGroupTask.groupUuid as ParcelableUuid2,
                    updateGroupTask.noteId as NoteId
                )
                val groupUuid = updateGroupTask.groupUuid as ParcelableUuid2
                // With no source note id, the group's colour is cleared and no title is written.
                // The thumbnail is still refreshed at the end.
                val sourceNoteId = updateGroupTask.sourceNoteId as NoteId?
                if (sourceNoteId == null) {
                    (varDb as AppDatabase).groupQueries.clearColor(groupUuid)
                } else {
                    val appDb = varDb as AppDatabase
                    val noteQueries = appDb.noteQueries
                    // If the source note row no longer exists, all title work is skipped, but the
                    // group thumbnail is still refreshed.
                    val sourceNote = noteQueries
                        .selectNote(sourceNoteId)
                        .executeAsOneOrNull()
                    if (sourceNote != null) {
                        val size = sourceNote.size

                        val editInfo = appDb
                            .noteEditInfoQueries
                            .selectEditInfo(sourceNoteId)
                            .executeAsOneOrNull()

                        val ocrInfo = appDb
                            .noteOcrInfoQueries
                            .selectOcrInfo(sourceNoteId)
                            .executeAsOneOrNull()

                        // The title row copies the source note's fields. The edit info and OCR
                        // info rows below are copied only when the source note has them.
                        appDb.groupTitleQueries.insertGroupTitle(
                            updateGroupTask.groupUuid as ParcelableUuid2,
                            sourceNote.text,
                            sourceNote.width,
                            sourceNote.height,
                            size,
                            sourceNote.style,
                            sourceNote.locked,
                            sourceNote.backgroundColor,
                            sourceNote.kind,
                            sourceNote.captureMode,
                            sourceNote.recognizedText,
                            sourceNote.folderId,
                            sourceNote.description
                        )
                        if (editInfo != null)
                            appDb.groupEditInfoQueries.insertEditInfo(
                                updateGroupTask.groupUuid as ParcelableUuid2,
                                editInfo.backgroundColor,
                                editInfo.strokes,
                                editInfo.strokeWidth,
                                editInfo.text,
                                editInfo.textColor,
                                editInfo.textSize,
                                editInfo.alignment,
                                editInfo.bold,
                                editInfo.italic,
                                editInfo.underline,
                                editInfo.fontName,
                                editInfo.listStyle,
                                editInfo.lineSpacing,
                                editInfo.editedAt
                            )
                        if (ocrInfo != null)
                            appDb.groupOcrInfoQueries.insertOcrInfo(
                                updateGroupTask.groupUuid as ParcelableUuid2,
                                ocrInfo.language,
                                ocrInfo.blocks,
                                ocrInfo.text,
                                ocrInfo.confidence,
                                ocrInfo.recognizedAt,
                                ocrInfo.engine
                            )
                        // The group is reloaded after the inserts, so it includes the new title. A
                        // missing group throws IllegalStateException with the message shown.
                        val noteGroup =
                            loadNoteGroup(
                                varDb,
                                groupUuid
                            ) ?: error(
                                "Required value was null."
                            )

                        // If the source note is among the group's contents, it is taken out before
                        // the overlay is added back.
                        val existing =
                            noteGroup.contents
                                .notes
                                .firstOrNull {
                                    it.note.id ==
                                            sourceNoteId
                                }
                        if (existing != null) {
                            noteGroup.removeNote(existing)
                        }

                        // The label text is chosen in this order: edited text first, then the
                        // note's description, then the OCR text. The first non-null value wins.
                        val description =
                            editInfo?.text
                                ?: sourceNote.description
                                ?: ocrInfo?.text

                        // The background uses the edited colour when edit info exists. Otherwise
                        // it uses the note's own colour.
                        val groupNote = BoardNote(
                            id = sourceNote.id,
                            kind = sourceNote.kind,
                            text = sourceNote.text,
                            width = sourceNote.width,
                            height = sourceNote.height,
                            size = size,
                            backgroundColor = editInfo?.backgroundColor
                                ?: sourceNote.backgroundColor
                        )

                        val widgetDescription =
                            OverlayController(
                                groupNote
                            )
                        // Titles longer than 50 characters are cut to 49 plus an ellipsis
                        noteGroup.addNote(
                            widgetDescription,
                            if (description != null &&
                                !description.isBlank()
                            ) {
                                // Only descriptions longer than 50 characters are cut. A
                                // 60-character text becomes its first 49 characters plus one
                                // ellipsis, 50 characters in all, while a text of exactly 50
                                // characters is kept as is. A null or blank text falls back to the
                                // group's title, or to an empty string.
                                if (description.length > 50) {
                                    "${description.substring(0 until 49)}\u2026"
                                } else {
                                    description
                                }
                            } else {
                                noteGroup.title ?: ""
                            }
                        )
                        // The source note row is deleted before the group is saved. The saved
                        // group therefore holds the note's data only in its overlay and title.
                        noteQueries.deleteNote(sourceNoteId)
                        saveNoteGroup(
                            varDb,
                            noteGroup
                        )
                    }
                }
                (varDb as AppDatabase)
                    .boardQueries
                    .updateThumbnailForGroup(
                        ThumbnailId(UUID.randomUUID()),
                        Instant.now(),
                        groupUuid
                    )
                Unit
            }

            // Case 7 writes every group in the update, together with its notes, and gives each
            // group a new thumbnail. An empty groups list writes nothing and records no splits.
            7 -> {
                val updateBoardTask =
                    firstCapture as BoardUpdateEffect
                val varDb =
                    secondCapture as Database
                val benchmark =
                    thirdCapture as Benchmark

                for (container in updateBoardTask.groups) {
                    val appDb =
                        varDb as AppDatabase
                    // Each group is upserted before its notes. Every note then goes through
                    // upsertNote one at a time.
                    upsertGroup(appDb.groupQueries, container.group)
                    val notes =
                        container.notes
                    val noteQueries =
                        appDb.noteQueries

                    for (note in notes) {
                        FragmentUtils.upsertNote(
                            noteQueries,
                            note
                        )
                    }

                    // There are two splits per group: one after the group and its notes, and one
                    // after the thumbnail. Four groups record eight splits.
                    benchmark.split(
                        "updatedGroupAndNotes"
                    )

                    appDb
                        .boardQueries
                        .updateThumbnailForGroup(
                            ThumbnailId(UUID.randomUUID()),
                            Instant.now(),
                            container
                                .group
                                .uuid
                        )

                    benchmark.split(
                        "updatedThumbnail"
                    )
                }
                Unit
            }

            // Case 8 builds a BoardDetails for one board, or returns null when no board row
            // matches the id.
            8 -> {
                val varDb =
                    firstCapture as Database
                val boardId =
                    secondCapture as ItemId
                val typefaces =
                    thirdCapture as Typefaces

                val appDb = varDb as AppDatabase
                val board =
                    appDb.boardQueries.selectBoard(boardId).executeAsOneOrNull()

                if (board != null) {
                    val tags = FragmentUtils.executeAsSet(
                        appDb.boardTagQueries.selectTags(BoardSource.of(boardId))
                    )
                    val noteQuery = appDb.noteQueries.selectNotesForBoard(boardId)
                    // The notes query result is cast to a map whose values are lists. That map is
                    // then passed to the group builder, keyed the way the query mapper produced
                    // it.
                    val notesByGroup =
                        noteQuery.execute(QueryLambda(28, noteQuery)).value as Map<Any?, List<Any?>>
                    // associateBy copies the entries into a new map in their existing order and
                    // wraps each list in an unmodifiable view. The outer map is wrapped too, so
                    // later code cannot change either level.
                    val unmodifiableNotes = Collections.unmodifiableMap(
                        notesByGroup.entries.associateBy(
                            { it.key },
                            { Collections.unmodifiableList(it.value) }
                        )
                    )
                    val groupTitleQuery = appDb.groupTitleQueries.selectGroupTitles(boardId)
                    val groupTitles = Collections.unmodifiableMap(
                        groupTitleQuery.execute(
                            RowMapperLambda(groupTitleQuery as GroupTitleQuery, 1)
                        ).value as Map<Any?, Any?>
                    )
                    val groupQuery = appDb.groupQueries.selectGroups(boardId)
                    // The group list is built by GroupListLambda from the group rows, the notes
                    // map and the titles map, then wrapped so it cannot be modified.
                    val groups = Collections.unmodifiableList(
                        groupQuery.execute(
                            GroupListLambda(
                                ArrayList<Any?>(),
                                groupQuery as GroupQuery,
                                unmodifiableNotes,
                                groupTitles,
                                2
                            )
                        ).value as List<Any?>
                    )
                    val fontName = board.fontName
                    // A font is looked up only when the board names one. Otherwise the details
                    // carry a null font.
                    val font = if (fontName != null) typefaces.forName(fontName) else null
                    BoardDetails(
                        board.id,
                        board.title,
                        board.thumbnailId,
                        board.createdAt,
                        board.colorIndex,
                        tags,
                        groups,
                        board.favorite,
                        board.backgroundName,
                        font,
                        board.shareLink,
                        board.shared,
                        board.state,
                        board.updatedAt
                    )
                } else {
                    null
                }
            }

            // Case 9 returns a new identity from copy on both the identity and its user, with
            // firstName and lastName replaced by the second and third captures. The first capture
            // itself is not changed.
            9 -> {
                val identity = firstCapture as Accounts.Identity
                identity.copy(
                    user =
                        identity.user.copy(
                            firstName =
                                secondCapture
                                    as String,
                            lastName =
                                thirdCapture
                                    as String
                        )
                )
            }

            // Case 10 assigns sync ids to batch requests. It records each id's request in the
            // mutable map parameter and appends every new request to the list capture.
            10 -> {
                val syncIds =
                    firstCapture as Set<NoteId>
                val appSyncIds =
                    secondCapture as ArrayList<NoteBatchRequest>
                val updateResult =
                    thirdCapture as ParcelableUpdateResult
                val requestByNote =
                    param as MutableMap<NoteId, NoteBatchRequest>

                // An id is batched again only if it has no request yet, or if its request carries
                // the same batchRequest as this update. Ids excluded here keep the request they
                // already had.
                val filteredAppSyncIds =
                    syncIds.filter {
                        val request =
                            requestByNote[it]
                        request == null ||
                                request.batchRequest ==
                                updateResult.batchRequest()
                    }
                // Requests carry at most 999 note ids each
                for (element in filteredAppSyncIds.chunked(999)) {
                    // Each chunk of at most 999 ids becomes one request. For example, 2500 ids
                    // give chunks of 999, 999 and 502, which make three requests. The wait flag is
                    // true only when the update is a ConnectivityUpdateResult that asks for it.
                    val request =
                        NoteBatchRequest(
                            element,
                            updateResult.batchRequest(),
                            (updateResult as? ConnectivityUpdateResult)
                                ?.shouldWaitForDeviceConnectivity ?: false
                        )
                    // Each id in the chunk now points to the new request, replacing any earlier
                    // entry.
                    element
                        .forEach { syncId ->
                            requestByNote[syncId] =
                                request
                        }
                    appSyncIds += request
                }
                // The result holds the request of every input id, in input order, with duplicates
                // removed, so 2500 new ids give a set of three requests. getValue cannot miss
                // here, because filtered-out ids already had an entry.
                syncIds
                    .mapTo(
                        LinkedHashSet(syncIds.size)
                    ) {
                        requestByNote.getValue(it)
                    }
            }

            // Cases 11 to 22 each bind values into a prepared statement, with indexes starting at
            // 0. Case 11 binds the limit as a long and then the board id, encoded by the board
            // adapter.
            11 -> {
                val limit =
                    firstCapture as Int
                val boardQueries =
                    secondCapture as BoardQueries
                val boardId =
                    thirdCapture as ItemId
                val statement = param as SqlPreparedStatement
                statement.bindLong(
                    0,
                    limit.toLong()
                )
                statement.bindString(
                    1,
                    boardQueries.boardAdapter.idAdapter.encode(
                        boardId
                    )
                )
                Unit
            }

            // Case 12 binds the string value first, then the encoded board id.
            12 -> {
                val value =
                    firstCapture as String
                val boardQueries =
                    secondCapture as BoardQueries
                val boardId =
                    thirdCapture as ItemId
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    value
                )
                statement.bindString(
                    1,
                    boardQueries
                        .boardAdapter
                        .idAdapter
                        .encode(boardId)
                )
                Unit
            }

            // Case 13 encodes the mode with the board's state adapter, then binds the board id.
            13 -> {
                val boardQueries =
                    firstCapture as BoardQueries
                val detectMode =
                    secondCapture as DetectMode
                val boardId =
                    thirdCapture as ItemId
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    boardQueries
                        .boardAdapter
                        .stateAdapter
                        .encode(detectMode)
                )
                statement.bindString(
                    1,
                    boardQueries
                        .boardAdapter
                        .idAdapter
                        .encode(boardId)
                )
                Unit
            }

            // Case 14 binds the time as epoch milliseconds, or null when no time is given, then
            // binds one id per following placeholder.
            14 -> {
                val currentTime =
                    firstCapture as Instant?
                val notSentItemIds =
                    secondCapture as Collection<ItemId>
                val boardQueries =
                    thirdCapture as BoardQueries
                val statement = param as SqlPreparedStatement
                // The query needs exactly one placeholder for each id. Three ids fill indexes 1, 2
                // and 3.
                statement.bindLong(
                    0,
                    currentTime?.toEpochMilli()
                )
                // The ids follow the timestamp, starting at index 1
                notSentItemIds.forEachIndexed { index, element ->
                    statement.bindString(
                        index + 1,
                        boardQueries
                            .boardAdapter
                            .idAdapter
                            .encode(element)
                    )
                }
                Unit
            }

            // Case 15 binds the string value and then a folder id encoded by the writer's adapter.
            15 -> {
                val value =
                    firstCapture as String
                val writer =
                    secondCapture as CaptureWriter
                val folderId =
                    thirdCapture as FolderId
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    value
                )
                statement.bindString(
                    1,
                    writer
                        .adapter
                        .folderIdAdapter
                        .encode(folderId)
                )
                Unit
            }

            // Case 16 binds a board id first and a folder id second, both encoded by the writer's
            // adapter.
            16 -> {
                val writer =
                    firstCapture as CaptureWriter
                val boardId =
                    secondCapture as ItemId
                val folderId =
                    thirdCapture as FolderId
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    writer
                        .adapter
                        .boardIdAdapter
                        .encode(boardId)
                )
                statement.bindString(
                    1,
                    writer
                        .adapter
                        .folderIdAdapter
                        .encode(folderId)
                )
                Unit
            }

            // Case 17 binds two board ids with the same adapter, in the order the captures hold
            // them.
            17 -> {
                val writer =
                    firstCapture as CaptureWriter
                val firstBoardId =
                    secondCapture as ItemId
                val secondBoardId =
                    thirdCapture as ItemId
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    writer
                        .adapter
                        .boardIdAdapter
                        .encode(firstBoardId)
                )
                statement.bindString(
                    1,
                    writer
                        .adapter
                        .boardIdAdapter
                        .encode(secondBoardId)
                )
                Unit
            }

            // Case 18 binds two board ids, encoded with the group adapter's board id adapter.
            18 -> {
                val groupDao =
                    firstCapture as GroupDao
                val firstBoardId =
                    secondCapture as ItemId
                val secondBoardId =
                    thirdCapture as ItemId
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    groupDao
                        .groupAdapter
                        .boardIdAdapter
                        .encode(firstBoardId)
                )
                statement.bindString(
                    1,
                    groupDao
                        .groupAdapter
                        .boardIdAdapter
                        .encode(secondBoardId)
                )
                Unit
            }

            // Case 19 binds the string value and then the encoded note id.
            19 -> {
                val value =
                    firstCapture as String
                val dao =
                    secondCapture as NoteDao
                val noteId =
                    thirdCapture as NoteId
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    value
                )
                statement.bindString(
                    1,
                    dao
                        .noteAdapter
                        .idAdapter
                        .encode(noteId)
                )
                Unit
            }

            // Case 20 binds the group uuid at index 0. The note ids follow from index 1, so two
            // ids fill indexes 1 and 2.
            20 -> {
                val dao =
                    firstCapture as NoteDao
                val groupUuid =
                    secondCapture as ParcelableUuid2
                val noteIds =
                    thirdCapture as Collection<NoteId>
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    dao
                        .noteAdapter
                        .groupUuidAdapter
                        .encode(groupUuid)
                )
                noteIds.forEachIndexed { index, noteId ->
                    statement.bindString(
                        index + 1,
                        dao
                            .noteAdapter
                            .idAdapter
                            .encode(noteId)
                    )
                }
                Unit
            }

            // Case 21 binds the group uuid, then the folder id, or null when no folder is given.
            21 -> {
                val dao =
                    firstCapture as NoteDao
                val groupUuid =
                    secondCapture as ParcelableUuid2
                val folderId =
                    thirdCapture as FolderId?
                val statement = param as SqlPreparedStatement
                statement.bindString(
                    0,
                    dao
                        .noteAdapter
                        .groupUuidAdapter
                        .encode(groupUuid)
                )
                statement.bindString(
                    1,
                    if (folderId != null) {
                        dao
                            .noteAdapter
                            .folderIdAdapter
                            .encode(folderId)
                    } else {
                        null
                    }
                )
                Unit
            }

            22 -> {
                val instant =
                    firstCapture as Instant?
                val dao =
                    secondCapture as NoteDao
                val noteId =
                    thirdCapture as NoteId
                val statement = param as SqlPreparedStatement
                // A null instant binds SQL null instead of a timestamp.
                statement.bindLong(0, instant?.toEpochMilli())
                statement.bindString(
                    1,
                    dao
                        .noteAdapter
                        .idAdapter
                        .encode(noteId)
                )
                Unit
            }

            // Case 23 applies a change to the analytics consent toggle and publishes the new
            // checked state.
            23 -> {
                val fragment =
                    firstCapture as AnalyticsSettingsFragment
                val toggle =
                    secondCapture as ToggleController
                val checkedState =
                    thirdCapture as MutableStateFlow<Boolean>
                val checked = param as Boolean
                // Collection is switched off before and switched on after the change is logged
                if (!checked) {
                    (fragment.analytics as AnalyticsTracker).setCollectionEnabled(false)
                }
                // The new setting is handed to the settings repository on both paths, between the
                // two collection switches.
                fragment.settingsRepository.updateNoAwait(SettingsUpdateLambda(16, checked))
                (fragment.analytics as AnalyticsTracker).logConsentChanged(checked)
                if (checked) {
                    (fragment.analytics as AnalyticsTracker).setCollectionEnabled(true)
                }
                // The toggle's scope is cancelled before the new value is published to the state
                // flow.
                toggle.scope.cancel()
                checkedState.value = checked
                Unit
            }

            else -> {
                // The else branch points the arrow at the plus button and always returns true.
                val fragment =
                    firstCapture as BoardFragment
                val arrowBinding =
                    secondCapture as ArrowBinding
                val containerParent =
                    thirdCapture as ViewGroup
                // Nothing moves unless the fragment's view is ready. The arrow then keeps its
                // earlier position.
                if (FragmentUtils.isViewReady(fragment)) {
                    // The pointer position is the plus button's centre divided by the container
                    // width, a fraction of that width. For example, a centre at 270 in a 1080-wide
                    // container gives 0.25.
                    val plusButton: PlusButton =
                        fragment.binding.plusButton
                    (arrowBinding.arrow as ArrowView).setPointerPosition(
                        ViewGeometry.viewCenterX(plusButton) /
                                containerParent
                                    .width
                    )
                }
                true
            }
        }
}
