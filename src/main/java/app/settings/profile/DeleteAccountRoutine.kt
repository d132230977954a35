/*
 * Revokes the current identity's session, clears the stored identity account and logs a logout
 * from the profile screen. With no identity loaded, it returns at once.
 */
package app.settings.profile

import app.analytics.LogoutSource

internal class DeleteAccountRoutine(
    private val viewModel: UserProfileViewModel
) {

    suspend operator fun invoke() {
        val identity = viewModel.identityState.value ?: return
        viewModel.accountInteractor.safeCallDefault { revokeSession(identity) }
        viewModel.accountRepository.updateIdentityAccount { null }
        viewModel.analytics.trackUserAccountLogout(LogoutSource.Profile)
    }
}
