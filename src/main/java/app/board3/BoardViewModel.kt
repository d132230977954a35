/*
 * Holds a board screen's filter and exposes state, a flow combining the board, the filter, a
 * latest-mapped board stream and sync state; the filter is kept in savedStateHandle and read back
 * in init.
 */
package app.board3

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import flows.UpstreamOperator
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import app.sync.NoteRepository
import app.sync.SyncController
import savedstate.getValue
import savedstate.setValue

@OptIn(ExperimentalCoroutinesApi::class)
class BoardViewModel(
    val savedStateHandle: SavedStateHandle,
    boardRepository: NoteRepository,
) : ViewModel() {

    val filterState = MutableStateFlow<String?>(null)

    private var savedFilter: String? by savedStateHandle

    val state = run {
        // boardRepository must also be a SyncController, or this cast throws ClassCastException
        // when the view model is built.
        val repository = boardRepository as SyncController
        // mapLatest cancels an unfinished transform whenever the board emits again.
        val latest = repository.observeBoard().mapLatest(NotesCoroutineAction(2, null, 0))
        combine(
            FlowOperator(0, UpstreamOperator(repository.observeBoard(), 7)),
            filterState,
            latest,
            repository.syncState,
            NotesWithFilterLoader(5, null)
        )
    }

    init {
        // Restores the filter kept in saved state.
        filterState.value = savedFilter
    }

    fun setFilter(filter: String?) {
        // Trims and turns blank input into null, so "  work " becomes "work" and "   " becomes
        // null.
        filterState.value = filter?.trim()?.takeIf { it.isNotEmpty() }
        // Saves the normalised value so the init block restores the same filter.
        savedFilter = filterState.value
    }
}
