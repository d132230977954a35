/*
 * Runs account sign-in and exposes the stored identity to observers. signIn exchanges a code
 * through the api client, stores the returned identity, records the login result in analytics,
 * runs a board synchronization, then starts a user data refresh unless one already marked the
 * model synced. identityState carries the sign-in progress, which the refresh coroutine later
 * moves from Loading to Completed or to a failure.
 */
package app.identity

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.SharingAnalytics
import app.analytics.AnalyticsTracker
import app.analytics.AuthResult
import app.net.auth.ApiClient
import app.net.auth.Failure
import app.net.auth.Success
import app.sync.BoardSynchronizerRepository
import com.quaranix.postit.persistence.accounts.Accounts
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AccountViewModel(
    context: Context,
    val accountsRepository: AccountsRepository,
    internal val synchronizer: ApiClient,
    private val boardSynchronizerRepository: BoardSynchronizerRepository,
    internal val analytics: SharingAnalytics,
) : ViewModel() {

    /**
     * Set true by launchUserDataRefresh after it stores user data. signIn clears it right before
     * the board sync, so only a refresh that finishes during that sync can skip the second one.
     */
    internal var synced = false

    /**
     * Holds null until the repository emits, and collects upstream only while subscribed.
     */
    val accountsState = accountsRepository.accounts
        .map { it.identity }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    val identityState = MutableStateFlow<Any>(SignInStatus.Idle)
    val identityFlow = identityState.asStateFlow()

    fun signIn(code: String) {
        viewModelScope.launch {
            identityState.value = SignInStatus.Loading
            when (val result = synchronizer.exchangeCode(code)) {
                is Success<*> -> {
                    val identity = result.value as Accounts.Identity
                    accountsRepository.updateIdentityAccount { identity }
                }
                is Failure -> {
                    (analytics as AnalyticsTracker).trackUserAccountLogin(AuthResult.Failure)
                    identityState.value = SignInFailure()
                    return@launch
                }
            }
            (analytics as AnalyticsTracker).trackUserAccountLogin(AuthResult.Success)
            synced = false
            boardSynchronizerRepository.synchronize()
            // The board sync may already have brought the user data up to date.
            if (!synced) {
                launchUserDataRefresh()
            }
        }
    }
}
