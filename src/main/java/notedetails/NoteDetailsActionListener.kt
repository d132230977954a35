/*
 * Routes several kinds of fragment callbacks through one function object, with the constructor's
 * type code choosing which branch handles the untyped argument: a toolbar menu click (0), an
 * enhance or delete confirmation (1, 2), an OCR approval (3), a dialog event (4), and any other
 * code as a back action. Each branch casts the argument to the type it expects, so a listener
 * built with the wrong code fails with a ClassCastException. Only the menu branch yields a
 * Boolean, telling the caller whether the click was consumed; every other branch yields Unit.
 */
package notedetails

import app.analytics.AnalyticsTracker
import analytics.PendingAnalyticsCall
import analytics.ShareSource
import analytics.UserAction
import android.view.MenuItem
import androidx.lifecycle.n0_2
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import app.captures.CapturesLambda
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.models.NoteUuid
import app.navigation.OcrApprovalResult
import java.util.UUID
import kotlinx.coroutines.launch
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.DialogResultCode
import app.board.NoteExport
import app.board.ShareArguments
import up.o1_2

class NoteDetailsActionListener(val fragment: NoteDetailsFragment, val type: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (type) {
            0 -> {
                val item = p1 as MenuItem
                // Menu clicks are ignored, returning false, while the fragment is not started.
                if (fragment.isStarted) {
                    when (item.itemId) {
                        R.id.action_share -> {
                            (fragment.analytics as AnalyticsTracker).trackShareBoardSelected(ShareSource.NOTE, 1)
                            fragment.viewModel.trackAction(UserAction.EXPORT)
                            // Each share gets a fresh random UUID in its NoteExport, so two shares
                            // of the same note carry different ids.
                            fragment.shareLauncher.launch(
                                ShareArguments(
                                    NoteExport(fragment.noteId, UUID.randomUUID()),
                                    emptyArray(),
                                    fragment.getText(R.string.notedetails_shareNote_title)
                                ), null
                            )
                            return true
                        }
                        R.id.action_bugReport -> {
                            // The work runs in the fragment's started scope, and the click is
                            // reported as handled at once, before that work finishes.
                            fragment.startedScope.launch(block = n0_2(8, fragment, null))
                            return true
                        }
                        else -> return false
                    }
                } else {
                    return false
                }
            }
            1 -> {
                val result = p1 as ActionResult
                // Only a positive answer acts, and the dialog's data must be the NoteUuid of the
                // note to enhance.
                if (result.action == DialogResultCode.POSITIVE) {
                    fragment.enhanceNote(result.data as NoteUuid)
                }
                return Unit
            }
            2 -> {
                val result = p1 as ActionResult
                if (result.action == DialogResultCode.POSITIVE) {
                    fragment.viewModel.trackAction(UserAction.DELETE)
                    val viewModel = fragment.viewModel
                    val noteId = result.data as NoteUuid
                    // The note task runs in the view model's scope rather than the fragment's, so
                    // it lives as long as the view model, not the screen's started state.
                    viewModel.viewModelScope.launch(o1_2.p, block = NoteTask(viewModel, noteId, null, 0))
                    val analytics = fragment.analytics as AnalyticsTracker
                    // A null isTrackingAllowed passes this check, so the event is logged unless
                    // tracking is explicitly disabled.
                    if (analytics.isTrackingAllowed != false) {
                        // Without a tracker the event is dropped and a pending error is recorded instead.
                        val tracker = analytics.tracker ?: synchronized(analytics.lock) {
                            // Checked again under the lock because tracking can be disabled
                            // between the unlocked check and taking the lock; synchronized is
                            // inline, so this return leaves invoke directly.
                            if (analytics.isTrackingAllowed == false) {
                                return Unit
                            }
                            analytics.tracker ?: run {
                                analytics.pendingCalls.add(PendingAnalyticsCall(IllegalArgumentException(), 22))
                                return Unit
                            }
                        }
                        tracker.logEvent("NoteDetails-Deleted", emptyMap())
                    }
                }
                return Unit
            }
            3 -> {
                val result = p1 as OcrApprovalResult
                // Only an explicit approval starts the capture work for the current note; any
                // other result does nothing.
                if (result == OcrApprovalResult.OCR_APPROVED) {
                    val noteId = fragment.noteId
                    fragment.startedScope.launch(block = CapturesLambda(fragment, false, noteId, null))
                }
                return Unit
            }
            4 -> {
                val result = p1 as DialogEvent
                // Only a cancel pops the standalone screen; other dialog events are ignored.
                if (result == DialogEvent.Canceled) {
                    (fragment.navigator as AppNavigatorImpl).popStandalone()
                }
                return Unit
            }
            else -> {
                // Any type code above 4 lands here, tracking the back action and then navigating
                // back.
                fragment.viewModel.trackAction(UserAction.NAVIGATE_BACK)
                (fragment.navigator as AppNavigatorImpl).navigateBack()
                return Unit
            }
        }
    }
}
