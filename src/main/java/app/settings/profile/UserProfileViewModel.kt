/*
 * Holds the profile screen's state. It has the current identity, derived from the accounts
 * repository, and mutable status flows for name and avatar updates. The routines write those flows
 * and the screen reads them through read-only views. The routines reach the API client, the
 * repository and analytics through the internal properties.
 */
package app.settings.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.net.auth.ApiClient
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

private typealias SettingsAvatarStates = kotlinx.coroutines.flow.StateFlow<app.settings.profile.AvatarStatus>
private typealias SettingsNamesStates = kotlinx.coroutines.flow.StateFlow<app.settings.profile.NamesStatus>
private typealias SettingsIdentityStates = kotlinx.coroutines.flow.StateFlow<com.quaranix.postit.persistence.accounts.Accounts.Identity?>

internal class UserProfileViewModel(
    internal val accountInteractor: ApiClient,
    internal val accountRepository: AccountsRepository,
    internal val analytics: AnalyticsTracker
) : ViewModel() {

   // Eager sharing starts collecting at once. Until the repository emits, the value is null and
   // the routines return without acting.
   internal val identityState: SettingsIdentityStates = accountRepository.accounts
        .map { it.identity }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null
        )

    // Holds NamesStatus; UpdateNamesRoutine writes it and the screen reads it through namesState.
    internal val identityEvents: kotlinx.coroutines.flow.MutableStateFlow<app.settings.profile.NamesStatus> =
        MutableStateFlow(NamesIdle)

    val namesState: SettingsNamesStates = identityEvents.asStateFlow()

    // Holds AvatarStatus; UploadAvatarRoutine writes it, and it is read through avatarState, which
    // PickAvatar checks.
    internal val namesEvents: kotlinx.coroutines.flow.MutableStateFlow<app.settings.profile.AvatarStatus> =
        MutableStateFlow(AvatarIdle)

    val avatarState: SettingsAvatarStates = namesEvents.asStateFlow()

    companion object {

        // The number of retries allowed after the first upload attempt in UploadAvatarRoutine.
        const val MAX_RETRY_ATTEMPTS: Int = 10
    }
}
