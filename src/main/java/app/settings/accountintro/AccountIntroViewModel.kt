/*
 * Holds the account intro dependencies that the click listener and identitySubmitCoroutine call
 * through, plus the screen state.
 */
package app.settings.accountintro

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.net.auth.ApiClient
import app.sync.BoardSynchronizerRepository
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class AccountIntroViewModel(
    val identityAuth: ApiClient,
    val accountsRepository: AccountsRepository,
    val analytics: AnalyticsTracker,
    val boardSynchronizerRepository: BoardSynchronizerRepository,
) : ViewModel() {
    /**
     * The state starts at Loading and is written directly by those callers, while state gives
     * readers a read-only view.
     */
    val mutableState: MutableStateFlow<ContentUuid> = MutableStateFlow(ContentUuid.Loading)
    val state: StateFlow<ContentUuid> = mutableState.asStateFlow()
}
