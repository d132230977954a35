/*
 * Emits values into a FlowCollector in one of three ways, chosen by variant. Variant 0 forwards a
 * LifecycleOwner's lifecycle state flow, 1 emits a single null, and any other value maps a
 * nullable Board to a sync display state.
 */
package app.lifecycle

import androidx.lifecycle.LifecycleOwner
import app.board4.ErrorState
import app.board4.ErrorType
import app.board4.LastSyncedState
import app.board4.LoadState
import app.notes2.Board
import app.note.DeletionState
import app.note.SyncState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ResultCollector(private val variant: Int) {

    suspend fun collect(collector: FlowCollector<Any?>, value: Any?) {
        when (variant) {
            0 -> {
                // value must be a LifecycleOwner here, or the cast throws ClassCastException.
                val lifecycle = (value as LifecycleOwner).lifecycle
                val stateFlow = lifecycle.currentStateFlow
                // currentStateFlow is a StateFlow, which never completes, so this suspends until
                // the collecting coroutine is cancelled.
                collector.emitAll(stateFlow)
            }

            1 -> {
                collector.emit(null)
            }

            else -> {
                // A missing board is treated as having no state to show, so it emits
                // LoadState.None.
                val board = value as Board?
                if (board == null) {
                    collector.emit(LoadState.None)
                    return
                }
                when (board.syncState) {
                    SyncState.AWAITING_SYNC, SyncState.SYNCED -> {
                        // These show the last sync time if there is one, otherwise nothing.
                        val lastSyncedAt = board.lastSyncedTimestamp
                        if (lastSyncedAt != null) {
                            collector.emit(LastSyncedState(lastSyncedAt))
                        } else {
                            collector.emit(LoadState.None)
                        }
                    }

                    SyncState.SYNCING -> collector.emit(LoadState.Syncing)
                    SyncState.ERROR -> {
                        // For example, ERROR with syncError OFFLINE emits ErrorState(NO_NETWORK),
                        // and any reason other than OFFLINE and SESSION_EXPIRED becomes UNKNOWN.
                        val errorType = when (board.syncError) {
                            DeletionState.OFFLINE -> ErrorType.NO_NETWORK
                            DeletionState.SESSION_EXPIRED -> ErrorType.SESSION_EXPIRED
                            else -> ErrorType.UNKNOWN
                        }
                        collector.emit(ErrorState(errorType))
                    }
                    // A conflict is always reported as such, whatever the error reason.
                    SyncState.CONFLICT -> collector.emit(ErrorState(ErrorType.CONFLICT))
                    else -> collector.emit(LoadState.None)
                }
            }
        }
    }
}
