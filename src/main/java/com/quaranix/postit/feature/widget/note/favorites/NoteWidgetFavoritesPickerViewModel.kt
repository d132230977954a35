package com.quaranix.postit.feature.widget.note.favorites

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import board.BoardRepository
import board.BoardRepositoryImpl
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import savedstate.getValue
import savedstate.setValue

/**
 * View model backing the note widget favorites picker.
 *
 * Combines the board repository's favorites with the typed filter text.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class NoteWidgetFavoritesPickerViewModel(
    private val savedStateHandle: SavedStateHandle,
    boardRepository: BoardRepository
) : ViewModel() {
    /**
     * Null means no filter. As a StateFlow it always holds a value, so it never delays the first
     * emission of the combined favorites.
     */
    private val _savedFilterState = MutableStateFlow<String?>(null)
    /**
     * Stored in savedStateHandle, so it survives process recreation, unlike the flow above.
     */
    private var savedFilter: String? by savedStateHandle

    /**
     * The constructor requires a BoardRepositoryImpl; any other BoardRepository implementation
     * fails here with a ClassCastException.
     */
    private val repository = boardRepository as BoardRepositoryImpl

    /**
     * Favorites of the board repository combined with the current filter text.
     */
    val favorites = combine(
        repository.favorites()
            .map { it }
            .filterNotNull(),
        _savedFilterState,
        repository.favorites()
            .mapLatest { it },
        repository.starredFavorites
    ) { favorites, filter, latest, starred ->
        listOf(favorites, filter, latest, starred)
    }

    init {
        _savedFilterState.value = _savedFilterState.value
    }

    /**
     * Updates the saved filter text. Persisted via [savedStateHandle] so it
     * survives process recreation, and pushed into [_savedFilterState] so
     * [favorites] re-evaluates. Blank input clears the filter to null.
     */
    fun setSavedFilter(text: String?) {
        // Trimmed and blank-to-null, so "  cat " becomes "cat" and "   " becomes null.
        _savedFilterState.value =
            text?.trim()?.takeIf { it.isNotEmpty() }
        // Copies the normalized value, so the saved state and the flow always hold the same
        // filter.
        savedFilter = _savedFilterState.value
    }
}
