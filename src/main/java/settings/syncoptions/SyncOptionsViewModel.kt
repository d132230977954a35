/*
 * Holds the sync options screen state, which starts as Loading and is exposed read-only through
 * stateFlow. Its dependencies are public so that linkIdentity and SyncOptionsToggleListener can
 * use them directly. navigateToIntro resets the state to Idle and records either a sign-up start
 * or a login start.
 */
package settings.syncoptions

import androidx.lifecycle.ViewModel
import app.net.auth.ApiClient
import app.analytics.AnalyticsScreen as IntroStart
import app.analytics.AnalyticsTracker
import app.analytics.SharingAnalytics
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.tormera.TormeRaManager as BoardSynchronizerRepository

internal class SyncOptionsViewModel(
    val cloudSyncService: ApiClient,
    val accountsRepository: AccountsRepository,
    val analytics: SharingAnalytics,
    val boardSynchronizer: BoardSynchronizerRepository,
    val settingsRepository: SettingsRepository,
) : ViewModel() {

    /**
     * Also written by linkIdentity, which sets Linked or Error.
     */
    val uiState = MutableStateFlow<SyncUiState>(SyncUiState.Loading)
    val stateFlow = uiState.asStateFlow()


    fun navigateToIntro(fromSignup: Boolean) {
        uiState.value = SyncUiState.Idle
        // Throws ClassCastException if the injected analytics is not an AnalyticsTracker.
        if (fromSignup) (analytics as AnalyticsTracker).trackUserAccountSignUpStart(IntroStart.CloudSyncIntro)
        else (analytics as AnalyticsTracker).trackUserAccountLoginInitiated()
    }
}
