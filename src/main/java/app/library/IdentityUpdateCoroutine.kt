/*
 * Exchanges a code for an identity, stores it as the current account, tracks the login result and
 * then starts a board synchronization.
 */
package app.library

import app.analytics.AnalyticsTracker
import app.analytics.AuthResult as CanceledState
import app.net.auth.Failure as Left
import app.net.auth.Success as Right
import com.quaranix.postit.persistence.accounts.Accounts

internal suspend fun LibraryPresenter.identityUpdate(code: String) {
    val analytics = this.analytics as AnalyticsTracker
    // On Left, the failure is tracked and the function returns before the success event and sync.
    when (val data = apiClient.exchangeCode(code)) {
        is Left -> analytics.trackUserAccountLogin(CanceledState.Failure).also { return }
        is Right -> {
            val identity: Accounts.Identity = data.value
            accountsRepository.updateIdentityAccount { identity }
        }
    }

    analytics.trackUserAccountLogin(CanceledState.Success)
    this.boardSynchronizerRepository.synchronize(null)
}
