/*
 * Exchanges an account token through the identity client and records the outcome in the view
 * model's state and analytics.
 */
package app.settings.accountintro

import app.analytics.AuthResult
import app.net.auth.Failure
import app.net.auth.Success

internal suspend fun identitySubmitCoroutine(
    viewModel: AccountIntroViewModel,
    accountToken: String
) {
    val previewState = viewModel.mutableState
    when (val tokenExchangeResult = viewModel.identityAuth.exchangeCode(accountToken)) {
        is Success -> {
            viewModel.accountsRepository.updateIdentityAccount { tokenExchangeResult.value }
            viewModel.analytics.trackUserAccountLogin(AuthResult.Success)
            // LoggedIn is set after the account is stored and the login is tracked, and before
            // synchronize is called.
            previewState.value = ContentUuid.LoggedIn
            viewModel.boardSynchronizerRepository.synchronize()
        }
        is Failure -> {
            viewModel.analytics.trackUserAccountLogin(AuthResult.Failure)
            // On failure the account is left unchanged and the state carries the exchange error as
            // its message.
            previewState.value = CameraEvent(
                message = tokenExchangeResult.error
            )
        }
    }
}
