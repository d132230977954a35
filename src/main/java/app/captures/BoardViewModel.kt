package app.captures

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.board.BoardRowMapper
import app.cash.sqldelight.coroutines.asFlow
import app.core.BoardStateCombiner
import app.notes.NoteRepository as DatabaseComponent
import app.persistence.Database as AppDatabase
import app.library.FlowOperator
import app.navigation.BoardArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn

class BoardViewModel(component: DatabaseComponent, savedStateHandle: SavedStateHandle) : ViewModel() {

  val uiState: Flow<*>

  init {
    // The arguments must be stored under this exact key. A missing or other-typed value makes the
    // cast throw while the model is built.
    val arguments = savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as BoardArguments
    val boardUuid = arguments.boardUuid
    val database = component.database as AppDatabase
    val captures = database.captureQueries.selectByBoard(boardUuid).asFlow()
    val groups = database.groupDao.selectByBoard(boardUuid).asFlow()
    val notes = database.noteQueries.selectByBoard(boardUuid, BoardRowMapper(2)).asFlow()
    // All three queries re-emit on table changes, and combine emits only after each has emitted at
    // least once. Query work runs on the IO dispatcher.
    val combined = combine(captures, groups, notes, BoardStateCombiner(4, null)).flowOn(Dispatchers.IO)
    this.uiState = FlowOperator(combined, 5)
      .conflate()
      .shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 1)
      .distinctUntilChanged()
  }
}
