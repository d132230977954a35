/*
 * Holds the state of the account deletion flow: the reason the user picked and the current step of
 * the delete request, each kept in a private-write MutableStateFlow and exposed read-only.
 * selectReason must have run before deleteAccount, which requires a reason, marks the request as
 * confirming and calls the server. On success it clears the local account, records analytics with
 * the reason and any free-text comments, and reports done. On failure it publishes a network or
 * unknown error state and records the failure.
 */
package app.account.delete

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.analytics.SharingAnalytics
import app.net.auth.ApiClient
import app.net.auth.Failure
import app.net.auth.NetworkError
import app.net.auth.Success
import app.sync.BoardRepository
import app.sync.BoardSynchronizerRepository
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AccountDeleteViewModel(
    val accountDeleter: ApiClient,
    val accountRepository: AccountsRepository,
    val boardRepository: BoardRepository,
    val boardSynchronizer: BoardSynchronizerRepository,
    val analytics: SharingAnalytics
) : ViewModel() {

    /**
     * Stays null until deleteAccount first runs; afterwards it holds confirming, done or an error
     * state.
     */
    val deleteResultState: MutableStateFlow<DeleteStepBase?>
    val deleteResult: StateFlow<DeleteStepBase?>
    val selectedReasonState: MutableStateFlow<DeleteReasonBase?>
    val selectedReason: StateFlow<DeleteReasonBase?>

    init {
        deleteResultState = MutableStateFlow(null)
        deleteResult = deleteResultState.asStateFlow()

        selectedReasonState = MutableStateFlow<DeleteReasonBase?>(null)
        selectedReason = selectedReasonState.asStateFlow()
    }

    suspend fun deleteAccount() {
        // Throws IllegalArgumentException if no reason has been selected yet.
        val reason = requireNotNull(selectedReason.value)
        // The request is under way (the button shows it loading).
        deleteResultState.value = DeleteStep.confirming
        when (val result = accountDeleter.safeCallDefault { deleteUser() }) {
            is Success<*> -> {
                val userReason = reason.value
                // The local account is dropped (signed out) only after the server confirms the deletion.
                accountRepository.updateIdentityAccount { null }

                // Only the free-text Other reason carries comments; every preset reason sends
                // null.
                val additionalComments = when (reason) {
                    is OtherDeleteReason -> reason.comments
                    else -> null
                }

                (analytics as AnalyticsTracker).trackDeleteAccountSubmitted(userReason, additionalComments)
                deleteResultState.value = DeleteStep.done
            }
            is Failure -> {
                val error = result.error
                // Only NetworkError maps to the network error, which is a shared instance; every
                // other failure becomes a fresh unknown-error instance.
                val event = if (error is NetworkError) {
                    DeleteErrorState(
                        AccountDeleteNetworkError.instance
                    )
                } else {
                    DeleteErrorState(
                        AccountDeleteUnknownError()
                    )
                }

                deleteResultState.value = event
                (analytics as AnalyticsTracker).trackDeleteAccountFailed()
            }
        }.let {}
    }

    fun selectReason(n: DeleteReasonBase) {
        selectedReasonState.value = n
    }
}
