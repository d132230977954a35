/*
 * Queues cloud synchronization of boards as WorkManager one-time work for BoardSynchronizerWorker
 * and reports sync problems through one shared state flow. The public entry points decide per
 * board whether to reset it for a full sync, which conflict behavior to use and whether the sync
 * counts as manual. They then all reach enqueueTormeRa. That method checks for a signed-in
 * identity with an unexpired refresh token and for cloud sync being enabled. When online it
 * enqueues uniquely named work per board; when offline it marks the board as errored and emits an
 * offline error to syncStateFlow, which handleAuthState clears.
 */
package app.tormera

import androidx.lifecycle.asFlow
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.await
import androidx.work.workDataOf
import app.geo.ItemId
import app.note.BoardModel
import app.note.DeletionState
import app.note.SyncState
import app.cloudsync.ConflictBehavior
import app.cloudsync.OfflineCloudSyncError
import app.cloudsync.SessionExpiredError
import app.network2.NetworkProvider
import app.persistence.Database
import app.sync.NoteRepository
import app.sync.BoardSyncState
import app.sync.BoardSynchronizerRepository
import app.board.layout.GroupBoard
import app.board4.LoadState
import app.lifecycle.ResultCollector
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.transform
import app.sync.discardBoards
import app.sync.needsFullSync
import app.sync.observeNotes
import app.sync.prepareFullSync
import app.sync.resetSyncState
import app.cloudsync.CloudSyncError
import com.quaranix.postit.feature.cloudsync.model.BoardInfoResponse
import com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.time.Instant

class TormeRaManager(
    val workManager: WorkManager,
    private val settingsRepository: SettingsRepository,
    private val moshi: Moshi,
    private val boardRepository: NoteRepository,
    private val accountsRepository: AccountsRepository,
    private val database: Database,
    private val networking: NetworkProvider,
) : TormeRaService, BoardSynchronizerRepository {

    /**
     * Holds the latest sync error (offline, session expired or one passed to emitError), or null
     * after handleAuthState resets it; as a StateFlow it keeps only the newest value.
     */
    private val syncStateFlow = MutableStateFlow<Any?>(null)
    override val syncState: StateFlow<Any?> = syncStateFlow.asStateFlow()

    /**
     * Cancels every work tagged with the worker's fully qualified class name.
     */
    override suspend fun cancelAllSyncWork(cancellingAll: Boolean) {
        val request = workManager.cancelAllWorkByTag(BoardSynchronizerWorker::class.java.name)
        if (!cancellingAll) {
            return
        }
        // Only when cancellingAll is true does the call suspend until WorkManager confirms the
        // cancellation; otherwise it returns right after asking.
        request.result.await()
    }

    override suspend fun syncBoards(boards: Set<ItemId>) {
        val account = accountsRepository.awaitCurrent()
        if (account.identity == null) {
            return // If the user is not loggedIn abort the pending syncing
        }
        boards.forEach { boardId ->
            val boardDetails = boardRepository.fetchBoard(boardId) ?: return@forEach
            // A board that is not flagged for a full sync and has a synced hash or local changes
            // is enqueued only while AWAITING_SYNC. For example, a board with no synced hash and
            // no local changes takes the else branch and is reset.
            if (!boardDetails.needsFullSync && (boardDetails.syncedHash != null || boardDetails.hasLocalModifications)) {
                if (boardDetails.syncState != SyncState.AWAITING_SYNC) {
                    return@forEach
                }
            } else {
                // Reset the board so that it gets synchronized from scratch
                boardRepository.resetSyncState(setOf(boardId))
                // The reset and the full-sync preparation both finish before the board is enqueued
                // below.
                boardRepository.prepareFullSync(boardId)
            }
            // Non-manual and not startNow, so the KEEP policy applies: a sync already pending for
            // this board keeps its place and this request is dropped.
            enqueueTormeRa(
                boardId = boardId,
                boardMetadata = null,
                manualSync = false,
                conflictBehavior = ConflictBehavior.SET_CONFLICT_STATE,
                startNow = false
            )
        }
    }

    /**
     * Signed-in removal: the boards are marked as deleted and their deletion is synced; the sync
     * worker drops each board once its deletion went through.
     */
    suspend fun removeBoards(boards: Set<ItemId>) {
        boardRepository.deleteBoards(boards)
        // Default arguments give a non-manual, SET_CONFLICT_STATE sync under the KEEP policy.
        boards.forEach { boardId -> enqueueTormeRa(boardId = boardId) }
    }

    /** The board's row as the board screen shows its sync: nothing, syncing, the last sync time or an error. */
    override fun getSyncState(board: GroupBoard?): Flow<BoardSyncState> =
        if (board == null) {
            flowOf(LoadState.None)
        } else {
            // The query is re-run whenever the board's row changes; the row, or null when it is
            // gone, is read on the IO dispatcher before ResultCollector(2) turns it into states.
            database.boardQueries.selectByUuid(board.boardInfo.uuid).asFlow().mapToOneOrNull(Dispatchers.IO)
                .transform<Any?, Any?> { row -> ResultCollector(2).collect(this, row) }
                .map { state -> state as BoardSyncState }
        }

    /** A board can be synced while a user is signed in with a live session and cloud sync is on. */
    override fun canSync(board: GroupBoard?): Flow<Boolean> =
        combine(accountsRepository.accounts, settingsRepository.settings) { accounts, settings ->
            board != null && accounts.identity?.refreshTokenExpired == false && settings.cloudSyncEnabled
        }

    /** Synchronizes the board [boardUuid]; without one, every board of the signed-in user. */
    override suspend fun synchronize(boardUuid: ItemId?) {
        // Without a board this goes through handleAuthState, which also clears the error state and
        // starts observing notes before enqueueing.
        if (boardUuid == null) handleAuthState(false) else enqueueTormeRa(boardId = boardUuid)
    }

    /** Asks for a synchronization of [boards]; without any, of every board. */
    override suspend fun requestSync(boards: Set<ItemId>) {
        // An empty set enqueues the all-boards work named sync_board_all; otherwise each board
        // goes through the per-board checks of syncBoards.
        if (boards.isEmpty()) enqueueTormeRa() else syncBoards(boards)
    }

    /** A sync of the board that the user started: it replaces pending work for it and ignores Wi-Fi-only. */
    suspend fun startManualSync(boardId: ItemId) = enqueueTormeRa(boardId = boardId, manualSync = true)

    /** Hands a sync error to the subscribers of [syncState]. */
    suspend fun emitError(error: CloudSyncError) {
        syncStateFlow.emit(error)
    }

    suspend fun enqueueTormeRa(
        boardId: ItemId? = null,
        boardMetadata: BoardInfoResponse? = null,
        manualSync: Boolean = false,
        conflictBehavior: ConflictBehavior = ConflictBehavior.SET_CONFLICT_STATE,
        startNow: Boolean = false,
    ): Flow<WorkInfo?> {
        val account = accountsRepository.awaitCurrent()
        // A flow of a single null tells the caller that no work was enqueued.
        val identity = account.identity ?: return flowOf(null) // If the user is not loggedIn abort the syncing
        if (identity.refreshTokenExpired) {
            return flowOf(null)
        }
        val settings = settingsRepository.awaitCurrent()
        if (!settings.cloudSyncEnabled) {
            return flowOf(null)
        }

        val online = networking.isOnline

        if (online) {
            val pairs = mutableSetOf<Constraints.ContentUriTrigger>()
            // The Wi-Fi-only setting is ignored for manual syncs: with it on, an automatic sync
            // needs an unmetered network, while a manual one needs any connection.
            val networkType = if (settings.cloudSyncWifiOnly && !manualSync) NetworkType.UNMETERED else NetworkType.CONNECTED
            // The constraint arguments are passed by position, followed by an empty set of content
            // URI triggers.
            val work = OneTimeWorkRequestBuilder<BoardSynchronizerWorker>()
                .setConstraints(
                    Constraints(
                        networkType,
                        false,
                        false,
                        false,
                        false,
                        -1,
                        -1,
                        contentUriTriggers = pairs.toSet()
                    )
                )
            // board_id and board_remote_metadata are added only when given, but manual_sync and
            // sync_conflict_behavior always are, so the isNotEmpty check below always passes.
            val pairList = mutableListOf<Pair<String, Any?>>()
            boardId?.let {
                pairList.add("board_id" to it.toString())
            }
            boardMetadata?.let { infoResponse ->
                pairList.add("board_remote_metadata" to moshi.adapter(BoardInfoResponse::class.java).toJson(infoResponse))
            }
            pairList.add("manual_sync" to manualSync)
            pairList.add("sync_conflict_behavior" to conflictBehavior.name)

            if (pairList.isNotEmpty()) {
                work.setInputData(workDataOf(*pairList.toTypedArray()))
            }
            work.addTag("BoardSynchronizerWorker")
            // Names the work per board, for example sync_board_ followed by the id, or
            // sync_board_all, so one board's work never replaces another board's work.
            val uniqueWorkName = "sync_board_${boardId?.toString() ?: "all"}"
            // startNow is checked first, so a manual startNow request still appends. APPEND chains
            // after existing work, REPLACE cancels it, and KEEP drops the new request while the
            // old one is unfinished.
            val workPolicy = when {
                startNow -> ExistingWorkPolicy.APPEND
                manualSync -> ExistingWorkPolicy.REPLACE
                else -> ExistingWorkPolicy.KEEP
            }
            val request = work.build()
            workManager.enqueueUniqueWork(uniqueWorkName, workPolicy, listOf(request))
            // Emits the first WorkInfo of the unique work name, or null while there is none.
            return workManager.getWorkInfosForUniqueWorkLiveData(uniqueWorkName)
                .asFlow()
                .map { workInfos -> workInfos.firstOrNull() }
        } else {
            // Set the boardState to error
            boardId?.let { noteId ->
                database.boardQueries.updateSyncError(
                    SyncState.ERROR,
                    Instant.now(),
                    DeletionState.OFFLINE,
                    noteId
                )
            }
            // Because this is a StateFlow, an error equal to the current value does not notify
            // collectors again.
            syncStateFlow.emit(OfflineCloudSyncError(manualSync))
            return flowOf(null)
        }
    }

    /**
     * Re-enqueues the sync of the given boards, resolving boards in conflict with the local data.
     */
    override suspend fun resolveConflicts(boards: Set<ItemId>) {
        boards.forEach { boardId ->
            val board = boardRepository.fetchBoard(boardId) ?: return@forEach
            // A board that was never synced has no remote copy to reconcile, so it is discarded
            // locally instead.
            if (board.syncedHash == null) {
                boardRepository.discardBoards(setOf(boardId))
                return@forEach // continue
            }
            boardRepository.updateSearchIndex(setOf(boardId))
            // For example, a board in CONFLICT is enqueued with USE_LOCAL and as a manual sync,
            // which means the REPLACE policy and no Wi-Fi-only restriction; other boards use
            // SET_CONFLICT_STATE with KEEP.
            val conflictBehavior = if (board.syncState == SyncState.CONFLICT) {
                // The conflict will be resolved by USING_LOCAL
                ConflictBehavior.USE_LOCAL
            } else {
                ConflictBehavior.SET_CONFLICT_STATE
            }
            enqueueTormeRa(
                boardId,
                null,
                board.syncState == SyncState.CONFLICT,
                conflictBehavior,
                startNow = false
            )
        }
    }

    override suspend fun handleAuthState(manualSync: Boolean, ) {
        // The error is cleared before anything else, so even on sign-out no stale error stays
        // visible.
        syncStateFlow.value = null
        val account = accountsRepository.awaitCurrent()
        val identity = account.identity ?: return // sign out
        val model = BoardModel(identity.user.id)
        // Notes are observed for the user's id even when the session has expired.
        boardRepository.observeNotes(model)
        if (identity.refreshTokenExpired) {
            // With an expired refresh token nothing is enqueued; only the session error is
            // emitted.
            syncStateFlow.emit(SessionExpiredError(manualSync))
        } else {
            enqueueTormeRa(
                boardId = null,
                boardMetadata = null,
                manualSync = manualSync,
                conflictBehavior = ConflictBehavior.SET_CONFLICT_STATE,
                startNow = false
            )
        }
    }
}
