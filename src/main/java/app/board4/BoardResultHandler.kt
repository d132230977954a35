/*
 * Handles an activity result for a board fragment: kind 0 casts it to a Destination, any other
 * kind to a CreationEvent, and each subtype becomes fragment state or a follow-up action. A
 * created group with both a group uuid and transition data becomes the fragment's pending enter
 * state and selection; otherwise the fragment's pending capture is started.
 */
package app.board4

import androidx.activity.result.ActivityResultCallback
import app.navigation.BoardCreated
import app.navigation.BoardCreated2
import app.navigation.CaptureWorkerImpl
import app.navigation.CreationEvent
import app.navigation.Destination
import app.navigation.CaptureArguments
import app.util2.show
import app.navigation.GroupCreated
import app.navigation.GroupCreated2
import app.navigation.ImportError
import app.navigation.StartDestination
import app.navigation.UnknownEvent
import com.quaranix.postit.feature.board.BoardFragment
import kotlinx.coroutines.launch

// kind 0 handles destination results, any other kind handles creation events
class BoardResultHandler(
	val fragment: BoardFragment,
	val kind: Int) :
	ActivityResultCallback<Any?> {
	override fun onActivityResult(result: Any?) {
		when (kind) {
			0 -> {
				// Any result that is not a Destination, including null, fails this cast with
				// ClassCastException.
				val destination = result as Destination
				when (destination) {
					is GroupCreated2 -> {
						fragment.boardView?.setSelectedGroup(null)
						fragment.pendingCaptureUuid = destination.captureUuid
						val uuid = destination.groupUuid
						val data = destination.transitionData
						// Both values must be present to enter the new group; if either is null,
						// the capture starts instead.
						if (uuid != null && data != null) {
							fragment.pendingEnterState = data
							fragment.pendingSelect = uuid
							// The dialog result is emitted only while the fragment is started;
							// otherwise the stored enter state and group wait for the next
							// start.
							if (fragment.isStarted())
								fragment.startedScope.launch { fragment.updateDialogEmitResult() }
						}
						else fragment.startPendingCapture()
					}
					is BoardCreated -> throw AssertionError()
					StartDestination -> Unit
				}
			}
			else -> {
				val event = result as CreationEvent
				when (event) {
					is GroupCreated -> {
						fragment.boardView?.setSelectedGroup(null)
						fragment.pendingCaptureUuid = event.captureUuid
						val uuid = event.groupUuid
						val data = event.transitionData
						// Unlike kind 0, no dialog result is emitted here, so the stored state
						// just waits on the fragment.
						if (uuid != null && data != null) {
							fragment.pendingEnterState = data
							fragment.pendingSelect = uuid
						}
						else fragment.startPendingCapture()
					}
					is BoardCreated2 -> throw AssertionError()
					is ImportError -> fragment.capturePreviewErrorDialog.show(event)
					// Starts capture for this board, passing the label "board" and the fragment's
					// board uuid.
					CaptureWorkerImpl -> fragment.captureLauncher.launch(CaptureArguments(
						"board",
						fragment.boardUuid))
					UnknownEvent -> Unit
				}
			}
		}
	}
}
