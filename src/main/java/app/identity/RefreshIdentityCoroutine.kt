package app.identity

import androidx.lifecycle.viewModelScope
import app.net.auth.Failure
import app.net.auth.Success
import com.quaranix.postit.feature.identity.model.UserDataResponse
import com.quaranix.postit.persistence.accounts.Accounts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fetches the user data of the signed-in identity, stores it with the account and marks the
 * view model as synced. Does nothing when there is no identity or its refresh token has expired.
 */
internal fun AccountViewModel.launchUserDataRefresh() {
    viewModelScope.launch(Dispatchers.IO) {
        // Leaves the state untouched when there is no identity or the token has expired.
        var identity = accountsRepository.awaitCurrent().identity ?: return@launch
        if (identity.refreshTokenExpired) return@launch

        when (val res = synchronizer.fetchUserData(identity.accessToken)) {
            is Success<*> -> {
                // Reads the account again after the network call so changes made meanwhile are
                // kept; throws if the identity was removed.
                identity = requireNotNull(accountsRepository.awaitCurrent().identity)
                val userData = res.value as UserDataResponse
                val updatedUser = Accounts.Identity.User(
                        identity.user.id,
                        userData.email,
                        userData.firstName.orEmpty(),
                        userData.lastName.orEmpty(),
                        userData.provider
                )
                accountsRepository.updateIdentityAccount { identity.copy(user = updatedUser) }
            }
            is Failure -> {
                // Only a sign-in in progress is turned into a failure; a background refresh leaves
                // the state as it is.
                if (identityState.value == SignInStatus.Loading) identityState.value = SignInFailure()
                return@launch
            }
        }
        // Set only after the store succeeds, so a failed fetch leaves the sign-in flow free to
        // refresh again.
        synced = true
        if (identityState.value == SignInStatus.Loading) identityState.value = SignInStatus.Completed
    }
}
