/*
 * Exposes a board's captures to the UI as a shared stream of CaptureItem lists. The init block
 * reads the board id from the saved navigation arguments, queries the capture store for that
 * board, maps each capture to an item, and shares the result within the ViewModel's scope so that
 * every collector reads one upstream query.
 */
package app.captures

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.notes.NoteRepository as DatabaseComponent
import app.persistence.Database as AppDatabase
import app.navigation.BoardArguments
import app.sync.CaptureStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

class BoardViewModel(component: DatabaseComponent, savedStateHandle: SavedStateHandle) : ViewModel() {

  val uiState: Flow<List<CaptureItem>>

  init {
    // The cast throws if the saved arguments are missing or are not BoardArguments.
    val arguments = savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as BoardArguments
    val boardUuid = arguments.boardUuid
    val database = component.database as AppDatabase
    // The captures, notes and groups queries re-emit on table changes; the combined capture list
    // is read on the IO dispatcher.
    val combined = CaptureStore(database).capturesForBoard(boardUuid)
    // Conflate drops lists that arrive while a collector is busy; shareIn replays the latest list
    // and stops upstream once no one collects; distinctUntilChanged skips a list equal to the
    // previous one.
    this.uiState = combined.map { captures -> captures.map(::CaptureItem) }
      .conflate()
      .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)
      .distinctUntilChanged()
  }
}
