package app.account.delete

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.analytics.SharingAnalytics
import app.board.BoardRepository
import app.net.auth.AccountDeleter
import app.net.auth.Failure
import app.net.auth.NetworkError
import app.net.auth.Success
import app.sync.BoardSynchronizerRepository
import app.user.UserRepository
import com.quaranix.postit.persistence.accounts.AccountsRepository
import xp.MutableStateFlow
import xp.StateFlow
import xp.asStateFlow

class AccountDeleteViewModel(
    val accountDeleter: AccountDeleter,
    val userRepository: UserRepository,
    val accountRepository: AccountsRepository,
    val boardRepository: BoardRepository,
    val boardSynchronizer: BoardSynchronizerRepository,
    val analytics: SharingAnalytics
) : ViewModel() {

    /**
     * The mutable flows stay internal to writers here; observers use the read-only views.
     */
    val deleteResultState: MutableStateFlow<DeleteState?>
    val deleteResult: StateFlow<DeleteState?>
    val selectedReasonState: MutableStateFlow<Destination?>
    val selectedReason: StateFlow<Destination?>

    init {
        deleteResultState = MutableStateFlow(null)
        deleteResult = deleteResultState.asStateFlow()

        selectedReasonState = MutableStateFlow<Destination?>(null)
        selectedReason = selectedReasonState.asStateFlow()
    }

    suspend fun deleteAccount() {
        // A reason must be selected before deletion; null throws IllegalArgumentException before
        // any network call.
        val reason = requireNotNull(selectedReason.value)
        when (val result = accountDeleter.safeCallDefault { deleteUser() }) {
            is Success<*> -> {
                val userReason = reason.name
                // The local account is marked DELETED only after the server confirms the deletion.
                accountRepository.updateIdentityAccount {
                    this.copy(status = DELETED)
                }

                // Free-text comments are sent only for the Other reason; preset reasons send null.
                val additionalComments = when (reason) {
                    is OtherDeleteReason -> reason.comments
                    else -> null
                }

                (analytics as AnalyticsTracker).trackDeleteAccountSubmitted(userReason, additionalComments)
                deleteResultState.value = PageStage.SUCCESS
            }
            is Failure -> {
                val error = result.error
                // Network errors get a dedicated state so the UI can offer a retry; any other
                // failure is reported as unknown.
                val event = if (error is NetworkError) {
                    DeleteErrorState(
                        AccountDeleteError.AccountDeleteNetworkError
                    )
                } else {
                    DeleteErrorState(
                        AccountDeleteError.AccountDeleteUnknownError()
                    )
                }

                deleteResultState.value = event
                (analytics as AnalyticsTracker).trackDeleteAccountFailed()
            }
        }.let {}
    }

    fun selectReason(n: Destination) {
        selectedReasonState.value = n
    }
}
