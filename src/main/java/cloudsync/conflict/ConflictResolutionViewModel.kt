package cloudsync.conflict

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cloudsync.CloudSyncApiClient
import app.cloudsync.NetResult
import app.geo.ItemId
import app.notes2.Board
import app.sync.NoteRepository
import app.sync.SyncController
import com.quaranix.postit.feature.cloudsync.model.IndexFileResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class ConflictResolutionViewModel(
  context: Context,
  applicationScope: CoroutineScope,
  val conflictRepository: CloudSyncApiClient,
  val boardRepository: SyncController
) : ViewModel() {
  /**
   * The local board and the server's index of it; null until they are loaded, and a side is null
   * when it could not be read.
   */
  val mutableSelection = MutableStateFlow<Pair<Board?, IndexFileResponse?>?>(null)
  /**
   * This exposes the same mutable flow, not a read-only view, so callers can also write the
   * selection.
   */
  val selection: MutableStateFlow<Pair<Board?, IndexFileResponse?>?> = mutableSelection

  /** Reads the board's local copy and the server's index file, for the dates the dialog shows. */
  fun loadFragment(boardUuid: ItemId) {
    viewModelScope.launch {
      val local = (boardRepository as NoteRepository).fetchBoard(boardUuid)
      val remote = conflictRepository.executeCall({ it.fetchIndexFile(boardUuid.toString()) }, { it.body()!! }, { null })
      mutableSelection.value = local to (remote as? NetResult.Success)?.value as IndexFileResponse?
    }
  }
}
