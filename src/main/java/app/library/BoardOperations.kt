/*
 * Performs library actions on boards (delete, duplicate one or many, and sharing refresh). Each
 * action first reports an analytics event, then picks a storage path from the current account:
 * with an identity the board synchronizer is also involved, and without one only the note
 * repository is. Analytics follows one pattern: log to the tracker's scope if it is present;
 * otherwise, under its lock, either drop the event when tracking is disabled or queue a pending
 * block. Several constructor fields are cast to concrete classes, so those implementations are
 * expected.
 */
package app.library

import android.content.ContentResolver
import app.analytics.CountEventAction
import app.analytics.SingleValueEventAction as EventAppender
import app.analytics.SharingAnalytics
import app.analytics.AnalyticsTracker as SharingAnalyticsImpl
import app.analytics.EventAppender as SimpleEventAppender
import app.tracking.trackEvent
import app.archive.importer.BoardImporter as ImageCopier
import app.board2.BoardRefreshAction
import app.storage.ResourceCleaner
import app.geo.ItemId
import app.registry.EntityMapper
import app.sync.BoardSynchronizerRepositoryImpl as BoardSynchronizerRepository
import app.sync.BoardSynchronizerRepositoryImpl
import app.sync.ImageProcessor
import app.sync.NoteRepository
import app.sync.SyncController
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.sync.Semaphore

class BoardOperations(
    val boardRepository: SyncController,
    val archiveImporter: ImageCopier,
    val resourceCleaner: ResourceCleaner,
    val imageRepository: ImageProcessor,
    val contentResolver: ContentResolver?,
    val settingsRepository: SettingsRepository,
    val accountsRepository: AccountsRepository,
    val boardSynchronizerRepository: BoardSynchronizerRepository,
    val analytics: SharingAnalytics
) : EntityMapper {

    val limiter = Semaphore(2)

    /**
     * Looks up each board only to put its name (null if the board is gone) into one delete event
     * per id. An empty set logs nothing but still reaches the delete call below.
     */
    suspend fun deleteBoards(boardIds: Set<ItemId>) {
        for (itemId in boardIds) {
            val boardOrNull = (boardRepository as NoteRepository).fetchBoard(itemId)
            val type = boardOrNull?.name
            val tracking = analytics as SharingAnalyticsImpl
            run track@{
                // enabled is tri-state here: null and true both let tracking proceed, and only an
                // explicit false skips it.
                if (tracking.enabled != false) {
                    // Events raised before the scope is ready are queued under the lock.
                    val scope = tracking.analytics ?: synchronized(tracking.lock) {
                        // Checked again inside the lock because another thread may have disabled
                        // tracking between the unlocked read and taking the lock.
                        if (tracking.enabled == false) {
                            return@track
                        }
                        tracking.analytics ?: run {
                            tracking.pendingBlocks.add(EventAppender(IllegalArgumentException(), type, 6))
                            return@track
                        }
                    }
                    scope.trackEvent("Library-DeleteBoard", "boardName" to type)
                }
            }
        }
        // Signed-in accounts remove through the synchronizer's removeBoards and others through the
        // note repository; only one of the two paths runs.
        val identity = accountsRepository.awaitCurrent().identity
        if (identity != null) {
            (boardSynchronizerRepository as BoardSynchronizerRepositoryImpl).removeBoards(boardIds)
        } else {
            (boardRepository as NoteRepository).deleteBoards(boardIds)
        }
    }

    /**
     * Sets boardType to "SSC" only when the board exists and isSsc() is true, and to an empty
     * string otherwise, including for a missing board. It then duplicates that board alone; unlike
     * copyBoards, it never hands the copy to the synchronizer.
     */
    suspend fun copyBoard(boardId: ItemId): List<ItemId> {
        val boardOrNull = (boardRepository as NoteRepository).fetchBoard(boardId)
        val type = if (boardOrNull?.isSsc() == true) "SSC" else ""
        val tracking = analytics as SharingAnalyticsImpl
        run track@{
            if (tracking.enabled != false) {
                val scope = tracking.analytics ?: synchronized(tracking.lock) {
                    if (tracking.enabled == false) {
                        return@track
                    }
                    tracking.analytics ?: run {
                        tracking.pendingBlocks.add(EventAppender(IllegalArgumentException(), type, 1))
                        return@track
                    }
                }
                scope.trackEvent("DuplicateBoard", "boardType" to type)
            }
        }
        val copiedIds = (boardRepository as NoteRepository).duplicateBoards(setOf(boardId), true)
        return copiedIds.toList()
    }

    /**
     * Logs one count event for the whole selection, then one extra event per selected SSC board.
     * For example, three ids with two SSC boards give boardCount 3 plus two SSC events.
     */
    suspend fun copyBoards(boardIds: Set<ItemId>): List<ItemId> {
        val boardCount = boardIds.size
        val tracking = analytics as SharingAnalyticsImpl
        run track@{
            if (tracking.enabled != false) {
                val scope = tracking.analytics ?: synchronized(tracking.lock) {
                    if (tracking.enabled == false) {
                        return@track
                    }
                    tracking.analytics ?: run {
                        tracking.pendingBlocks.add(CountEventAction(IllegalArgumentException(), boardCount, 0))
                        return@track
                    }
                }
                scope.trackEvent(
                    "Library-DuplicateBoard",
                    "boardCount" to boardCount,
                    "method" to "multi-select"
                )
            }
        }

        for (itemId in boardIds) {
            // Each id is fetched again here; a missing board counts as non-SSC and adds no event.
            val board = (boardRepository as NoteRepository).fetchBoard(itemId)
            if (board?.isSsc() == true) {
                val sscTracking = analytics as SharingAnalyticsImpl
                run track@{
                    if (sscTracking.enabled != false) {
                        val scope = sscTracking.analytics ?: synchronized(sscTracking.lock) {
                            if (sscTracking.enabled == false) {
                                return@track
                            }
                            sscTracking.analytics ?: run {
                                sscTracking.pendingBlocks.add(SimpleEventAppender(IllegalArgumentException(), 6))
                                return@track
                            }
                        }
                        scope.logEvent("Library-DuplicateBoard-SSC", emptyMap())
                    }
                }
            }
        }

        // All boards are duplicated in one call, and only the returned copies, not the sources, go
        // to syncBoards when an identity is present.
        val copiedIds = (boardRepository as NoteRepository).duplicateBoards(boardIds, true)
        val identity = accountsRepository.awaitCurrent().identity
        if (identity != null) {
            (boardSynchronizerRepository as BoardSynchronizerRepositoryImpl).syncBoards(copiedIds)
        }
        return copiedIds.toList()
    }

    /**
     * Always queues a BoardRefreshAction, with the flag true when signed out and false when signed
     * in. Signed-in calls then drop the originals from sync and sync the new board, in that order.
     */
    suspend fun updateSharing(boardId: ItemId, originalBoardIds: Set<ItemId>) {
        val identity = accountsRepository.awaitCurrent().identity
        if (identity == null) {
            (boardRepository as NoteRepository).operationsQueue.enqueue(BoardRefreshAction(boardId, originalBoardIds, true))
        } else {
            (boardRepository as NoteRepository).operationsQueue.enqueue(BoardRefreshAction(boardId, originalBoardIds, false))
            (boardSynchronizerRepository as BoardSynchronizerRepositoryImpl).removeBoards(originalBoardIds)
            (boardSynchronizerRepository as BoardSynchronizerRepositoryImpl).syncBoards(setOf(boardId))
        }
    }
}
