package app.settings.profile

import app.analytics.AnalyticsEvent
import app.net.auth.RevokeSessionCall

internal class DeleteAccountRoutine(
    private val viewModel: UserProfileViewModel
) {

    suspend operator fun invoke() {
        // With no identity loaded there is no session to revoke, so the routine does nothing.
        val identity = viewModel.identityState.value ?: return
        viewModel.accountInteractor.safeCallDefault(RevokeSessionCall(identity, null))
        // Local identity is cleared after the revoke call, whatever that call returned.
        viewModel.accountRepository.updateIdentityAccount { clearIdentity() }
        viewModel.analytics.trackUserAccountLogout(AnalyticsEvent.Profile)
    }
}
