/*
 * Routes one callback to behaviours chosen by mode. Mode 0 takes an AccountItem and opens the
 * unlink dialog for its service; only Miro passes an argument, its account id. Modes 1, 2 and any
 * other value take the ActionResult of the Trello, Miro or Lucid dialog. On a positive answer,
 * each launches the matching unlink coroutine in the view model's scope and queues an analytics
 * block on the fragment's tracker.
 */
package galbevel

import androidx.lifecycle.viewModelScope
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import com.quaranix.postit.persistence.accounts.Accounts
import app.analytics.AnalyticsTracker
import app.analytics.EventAppender
import app.analytics.EventLogAction
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import kotlinx.coroutines.launch

/**
 * Handles clicks on linked accounts and the results of the unlink confirmation dialogs.
 */
class GalbeVelResultHandler(
        val fragment: GalbeVelFragment,
        val mode: Int
) : (Any) -> Unit {
    override fun invoke(dataResult: Any) {
        // mode is fixed at construction, so the account list and each dialog need their own
        // instance. Passing input of the wrong kind for the mode throws at the cast.
        when (mode) {
            0 -> {
                val linkedAccount = dataResult as AccountItem
                when (linkedAccount) {
                    is TrelloAccountItem -> fragment.unlinkTrelloAccountDialog.launch(null)
                    is Miro -> fragment.unlinkMiroAccountDialog.launch(linkedAccount.id)
                    is Lucid -> fragment.unlinkLucidAccountDialog.launch(null)
                }
            }
            1 -> {
                val result = dataResult as ActionResult
                if (result.action == DialogResultCode.POSITIVE) {
                    val viewModel = fragment.viewModel()
                    // The unlink runs asynchronously, so the analytics block is queued before the
                    // unlink finishes. Any non-positive action does nothing.
                    viewModel.viewModelScope.launch {
                        unlinkTrelloAccount(viewModel)
                    }
                    (fragment.analytics as AnalyticsTracker).pendingBlocks.add(EventLogAction(IllegalArgumentException(), 2))
                }
            }
            2 -> {
                val result = dataResult as ActionResult
                if (result.action == DialogResultCode.POSITIVE) {
                    val viewModel = fragment.viewModel()
                    // result.data must be an Accounts.Miro.ID, the same type passed to
                    // unlinkMiroAccountDialog in mode 0.
                    val accountId = result.data as Accounts.Miro.ID
                    viewModel.viewModelScope.launch {
                        unlinkMiroAccount(viewModel, accountId)
                    }
                    (fragment.analytics as AnalyticsTracker).pendingBlocks.add(EventAppender(IllegalArgumentException(), 19))
                }
            }
            else -> {
                val result = dataResult as ActionResult
                if (result.action == DialogResultCode.POSITIVE) {
                    val viewModel = fragment.viewModel()
                    viewModel.viewModelScope.launch {
                        unlinkLucidAccount(viewModel)
                    }
                    (fragment.analytics as AnalyticsTracker).pendingBlocks.add(EventAppender(IllegalArgumentException(), 16))
                }
            }
        }
    }
}
