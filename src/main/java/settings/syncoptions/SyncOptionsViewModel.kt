package settings.syncoptions

import androidx.lifecycle.ViewModel
import app.net.auth.ApiClient
import app.analytics.IntroStart
import app.analytics.SharingAnalytics
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.sync.BoardSynchronizerRepository

internal class SyncOptionsViewModel(
    val cloudSyncService: ApiClient,
    val accountsRepository: AccountsRepository,
    val analytics: SharingAnalytics,
    val boardSynchronizer: BoardSynchronizerRepository,
    val settingsRepository: SettingsRepository,
) : ViewModel() {

    /**
     * Starts in Loading until navigation or linking sets another state; the read-only view is
     * exposed below.
     */
    val uiState = MutableStateFlow<SyncUiState>(SyncUiState.Loading)
    val stateFlow = uiState.asStateFlow()


    /**
     * Resets the UI to Idle and logs either a sign-up start or a login start, depending on the
     * entry point.
     */
    fun navigateToIntro(fromSignup: Boolean) {
        uiState.value = SyncUiState.Idle
        if (fromSignup) analytics.trackUserAccountSignUpStart(IntroStart.CloudSyncIntro)
        else analytics.trackUserAccountLoginInitiated()
    }
}
