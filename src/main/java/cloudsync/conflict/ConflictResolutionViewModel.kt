package cloudsync.conflict

import android.content.Context
import androidx.lifecycle.ViewModel
import app.cloudsync.CloudSyncApiClient
import app.sync.SyncController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

internal class ConflictResolutionViewModel(
  context: Context,
  applicationScope: CoroutineScope,
  val conflictRepository: CloudSyncApiClient,
  val boardRepository: SyncController
) : ViewModel() {
  /**
   * Null means the user has not picked a resolution yet.
   */
  val mutableSelection = MutableStateFlow<EditConflictResolution?>(null)
  /**
   * This exposes the same mutable flow, not a read-only view, so callers can also write the
   * selection.
   */
  val selection: MutableStateFlow<EditConflictResolution?> = mutableSelection
}
