/*
 * Pushes flow emissions into a LibraryPresenter and its LibraryFragment view, with caseId fixing
 * which kind of value this collector handles. Case 0 turns a search query and board list into
 * sorted LibraryBoard items and refreshes the UI. Case 1 shows a dialog for a new sync error and
 * marks that error handled. Case 2 spins or stops the sync button icon. Any other caseId writes
 * the last-updated text. Only case 2 uses the syncAnimator field, which carries a running
 * animation from one emission to the next.
 */
package app.library

import android.animation.ObjectAnimator
import android.graphics.drawable.RotateDrawable
import android.view.animation.LinearInterpolator
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import app.util.loadDrawable
import app.util2.formatRelativeDate
import app.util2.show
import app.note.Board
import kotlinx.coroutines.flow.FlowCollector
import app.cloudsync.CloudSyncError
import app.cloudsync.SessionExpiredError
import java.time.Instant

/**
 * Collects library items and sync status updates into the presenter and its view;
 * [caseId] selects which flow is being collected.
 */
internal class LibrarySyncStatusCollector(
    private val presenter: LibraryPresenter,
    private val caseId: Int
) : FlowCollector<Any?> {
    /**
     * This field lives as long as the collector, so a later emission can cancel an animator that
     * an earlier one started.
     */
    private var syncAnimator: ObjectAnimator? = null

    override suspend fun emit(value: Any?) {
        when (caseId) {
            0 -> run {
                // This is an unchecked cast, so the emitted value must really be a Pair of a
                // nullable query string and a list of Board.
                val (searchQuery, data) = (value as Pair<String?, List<Board>>)
                val expandedBoards = presenter.pendingBoards
                // Any board whose uuid is in presenter.pendingBoards is left out of the list.
                val filtered = data.filter { !expandedBoards.contains(it.uuid) }
                // The initial capacity is data.size minus pendingBoards.size, clamped at zero.
                // With 10 boards and 3 pending the capacity is 7. With 2 boards and 5 pending the
                // result is −3, which becomes 0. The value is only a hint; the list still grows if
                // some pending uuids are not in data.
                val items = filtered
                    .mapTo(ArrayList((data.size - expandedBoards.size).coerceAtLeast(0))) { b ->
                        LibraryBoard(
                            uuid = b.uuid,
                            thumbnail = b.thumbnailUuid,
                            importProgress = 1f,
                            creationDate = b.creationDate,
                            name = b.name,
                            isEmpty = b.isEmpty,
                            singleNote = b.singleNote,
                            isSelected = presenter.selectedBoards.contains(b.uuid),
                            isUneditedWelcomeBoard = b.isUneditedWelcomeBoard,
                            syncState = b.syncState,
                            syncError = b.syncError,
                            isDeleted = b.isDeleted,
                            hasFacilitatorSession = false
                        )
                    }
                // Sorting happens after mapping, so the final order follows boardComparator rather
                // than the upstream order. isSelected is read from selectedBoards at the moment of
                // emission.
                items.sortWith(presenter.boardComparator)
                presenter.items = items

                // Both items and searchQuery are stored before updateUi runs, so the refresh sees
                // the new value of each.
                presenter.searchQuery = searchQuery
                presenter.updateUi()
            }
            1 -> run {
                val error = value as CloudSyncError?
                if (error != null && !error.handled) {
                    // A SessionExpiredError shows only the session-expired dialog and leaves the
                    // sync button icon unchanged.
                    val forcefulLogout = error is SessionExpiredError
                    if (forcefulLogout) {
                        (presenter.view() as LibraryFragment).sessionExpiredDialog.show()
                    } else {
                        val fragment = presenter.view() as LibraryFragment
                        // forcefulLogout is always false in this branch, so only error.notify
                        // decides whether the error dialog appears.
                        if (forcefulLogout || error.notify) {
                            fragment.cloudSyncErrorDialog.show(error)
                        }
                        // Every other error switches the sync button to the error icon, even when
                        // error.notify is false and no dialog appears.
                        fragment.binding.syncButton
                            .setImageDrawable(
                                fragment.requireContext().loadDrawable(R.drawable.ic_manual_sync_error
                                )
                            )
                    }
                    // The error is flagged as handled on both paths, after any dialog call.
                    error.handled = true
                }
            }
            2 -> run {
                val (isRefreshing, event) = (value as Pair<Boolean, CloudSyncError?>)
                val fragment = presenter.view() as LibraryFragment
                fragment.binding.syncButton.apply {
                    if (isRefreshing) {
                        // The loaded drawable must be a RotateDrawable or this cast throws. Its
                        // level is animated from 0 to 10000, the full range of a RotateDrawable.
                        // One sweep takes 1000 ms at constant speed and repeats without end.
                        setImageDrawable((fragment.requireContext().loadDrawable(R.drawable.ic_manual_sync_rotated) as RotateDrawable)
                        .apply {
                            // Any earlier animator is cancelled first, so repeated refreshing
                            // emissions do not leave two animators running.
                            syncAnimator?.cancel()
                            val animator = ObjectAnimator.ofInt(this, "level", 0, 10000)
                            animator.duration = 1_000
                            animator.repeatCount = ObjectAnimator.INFINITE
                            animator.interpolator = LinearInterpolator()
                            animator.start()
                            syncAnimator = animator
                        })
                    } else {
                        // When refreshing ends, the animator is stopped and cleared. A non-null
                        // event then picks the error icon; otherwise the normal sync icon is used.
                        syncAnimator?.cancel()
                        syncAnimator = null
                        setImageDrawable(fragment.requireContext().loadDrawable(if (event != null) R.drawable.ic_manual_sync_error else R.drawable.ic_manual_sync)
                    )
                    }
                }
                // The button stays disabled for as long as isRefreshing is true.
                fragment.binding.syncButton.isEnabled = !isRefreshing

            }
            else -> run {
                // A null Instant produces empty text through orEmpty. Otherwise the text is the
                // formatted string resource filled with the relative date.
                val lastUpdated = value as Instant?
                val fragment = presenter.view() as LibraryFragment
                fragment.binding.syncStatusText.text = lastUpdated?.let {
                    fragment.getString(
                        R.string.library_sync_status_text,
                        it.formatRelativeDate(fragment.requireContext())
                    )
                }.orEmpty()
            }
        }
    }
}
