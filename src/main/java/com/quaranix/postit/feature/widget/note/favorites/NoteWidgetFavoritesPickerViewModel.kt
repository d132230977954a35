package com.quaranix.postit.feature.widget.note.favorites

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.board3.FavoriteNoteItem
import app.board3.NotesWithFilterLoader
import app.sync.NoteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import savedstate.getValue
import savedstate.setValue

/**
 * View model backing the note widget favorites picker.
 *
 * Combines the note repository's favorites with the typed filter text.
 */
class NoteWidgetFavoritesPickerViewModel(
    private val savedStateHandle: SavedStateHandle,
    boardRepository: NoteRepository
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
     * Favorites of the repository with the current filter text and the count of all notes (which
     * picks the empty-state text).
     */
    val favorites = combine(
        boardRepository.favorites().map { notes -> notes.map(::FavoriteNoteItem) },
        _savedFilterState,
        boardRepository.noteCount,
        NotesWithFilterLoader()
    )

    init {
        // A filter saved before the process was recreated is shown again.
        _savedFilterState.value = savedFilter
    }

    /**
     * Updates the saved filter text. Persisted via [savedStateHandle] so it
     * survives process recreation, and pushed into [_savedFilterState] so
     * [favorites] re-evaluates. Blank input clears the filter to null.
     */
    fun setFilter(text: String?) {
        // Trimmed and blank-to-null, so "  cat " becomes "cat" and "   " becomes null.
        _savedFilterState.value =
            text?.trim()?.takeIf { it.isNotEmpty() }
        // Copies the normalized value, so the saved state and the flow always hold the same
        // filter.
        savedFilter = _savedFilterState.value
    }
}
