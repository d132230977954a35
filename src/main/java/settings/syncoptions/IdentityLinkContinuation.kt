/*
 * Completes account linking by exchanging the code for an account. On success it stores the
 * identity account, records a successful login, marks the UI Linked and then runs a board sync. On
 * failure it records the failed login and shows the error.
 */
package settings.syncoptions

import app.analytics.AnalyticsTracker
import app.analytics.AuthResult as CanceledState
import app.net.auth.Failure
import app.net.auth.Success
import com.quaranix.postit.persistence.accounts.Accounts

internal suspend fun SyncOptionsViewModel.linkIdentity(accountId: String) {
    when (val accountResult = cloudSyncService.exchangeCode(accountId)) {
        is Success -> {
            // Throws ClassCastException if the exchange returns any other account type.
            val account = accountResult.value as Accounts.Identity
            accountsRepository.updateIdentityAccount { account }
            (analytics as AnalyticsTracker).trackUserAccountLogin(CanceledState.Success)
            uiState.value = SyncUiState.Linked
            boardSynchronizer.synchronize()
        }
        is Failure -> {
            (analytics as AnalyticsTracker).trackUserAccountLogin(CanceledState.Failure)
            uiState.value = SyncUiState.Error(accountResult.error)
        }
    }
}
