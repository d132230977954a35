/*
 * Extension functions on NoteRepository that either watch the database as flows or hand work to
 * the repository's operations queue. observeBoard combines five query flows for the same board id
 * (board row, captures, groups, notes, layouts) and rebuilds a BoardModel whenever any of them
 * re-emits. It yields null while the board row is absent. observeBoardFlow watches only the
 * board's detail row. addNote and archiveBoard change nothing themselves: each wraps its arguments
 * in an action object and enqueues it, so the work runs in queue order with other queued
 * operations. Both read flows run on Dispatchers.Default and drop consecutive equal values.
 */
package app.sync

import android.content.Context
import android.text.format.DateUtils
import dagger.Lazy as LazyValue
import app.board2.BoardImportAction
import app.board2.BoardRefreshAction
import app.board2.CaptureNoteAction
import app.board2.CreateDigitalNoteAction
import app.board2.MarkBoardsDirtyAction
import app.board2.NoteFlagUpdateAction
import app.board2.SaveCaptureAction
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOne
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.changes.ChangeData
import app.content.NoteColor
import app.content.Typefaces
import app.inject.getValue
import app.naming.uniqueBoardName
import app.fetch.NoteFetcher
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.archive.importer.BoardImporter
import dagger.Lazy as ApiServiceHolder
import app.note.Board
import app.note.BoardModel
import app.note.NoteEditInfo
import app.note.BoardModel as UserId
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Processor
import app.time.atSystemZone
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import app.board2.BoardMaintenanceAction
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.updateNoAwait
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.WhileSubscribed
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

// NoteRepository members that wait on the board model (GroupBoard/NoteGroup, layoutQueries), the capture
// actions (SaveCaptureAction/CaptureNoteAction/CreateDigitalNoteAction/NoteActionTask), ArchiveBoardOperation
// (no archived column), ImageRefreshTask's copy queries and selectDetailsByUuid; move them back into
// NoteRepository as those land.
// The calls name other classes than the ones of their shape: addNoteDetails' ten arguments are CreateDigitalNoteAction's
// (ChangeData standing for its NoteSide); lookupMembers is NoteRepository.duplicateBoards (ImageRefreshTask); archiveBoard
// is NoteFlagUpdateActionRest(setOf(board), true) once setBoardsArchived and an archived column exist.

fun NoteRepository.observeBoard(boardUuid: ItemId) = combine(
    database.boardQueries.selectByUuid(boardUuid).asFlow(),
    database.captureQueries.selectByBoard(boardUuid).asFlow(),
    database.groupDao.selectByBoard(boardUuid).asFlow(),
    database.noteQueries.selectByBoard(boardUuid).asFlow(),
    database.layoutQueries.selectByBoard(boardUuid).asFlow()
) { boardQuery, captureQuery, groupQuery, noteQuery, layoutQuery ->
    boardQuery.executeAsOneOrNull()?.let { row ->
        BoardModel(
            Board(row),
            captureQuery.executeAsList(),
            groupQuery.executeAsList(),
            noteQuery.executeAsList(),
            layoutQuery.executeAsList()
        )
    }
}
    .distinctUntilChanged()
    .flowOn(Dispatchers.Default)

/**
 * Its result is whatever operationsQueue.enqueue returns for the CaptureNoteAction. run only lets
 * the digest check and the enqueue form one expression body.
 */
suspend fun NoteRepository.addNote(
    boardId: ItemId,
    color: NoteColor,
    title: String,
    imageDigest: FolderId,
    cachedImage: CaptureImage,
    metadata: Map<String, String>,
    note: NoteDetectionResult,
    overlapRatio: Long
) = run {
    // The image must already be stored under this digest; otherwise this throws before
    // anything is queued.
    require(imageRepository.exists(imageDigest))
    // All eight arguments go to CaptureNoteAction unchanged and in declaration order. Nothing
    // beyond the digest check above is validated here, so title, metadata and overlapRatio reach
    // the action as given.
    operationsQueue.enqueue(
        CaptureNoteAction(boardId, color, title, imageDigest, cachedImage, metadata, note, overlapRatio)
    )
}

/**
 * Emits the board's detail row, or null when no row has this uuid, and re-runs the query on
 * Dispatchers.Default each time it is notified. distinctUntilChanged drops emissions equal to the
 * previous one, such as a notification that left this row unchanged.
 */
fun NoteRepository.observeBoardFlow(uuid: ItemId) = database.boardQueries
    .selectDetailsByUuid(uuid)
    .asFlow()
    .mapToOneOrNull(Dispatchers.Default)
    .distinctUntilChanged()

/**
 * Only queues an ArchiveBoardOperation with the board id and the fixed second argument 1. The
 * board changes when the queue runs the operation, and the function returns what enqueue returns.
 */
suspend fun NoteRepository.archiveBoard(boardId: ItemId) = operationsQueue.enqueue(ArchiveBoardOperation(boardId, 1))
