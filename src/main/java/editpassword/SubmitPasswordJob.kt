package editpassword

import app.analytics.LogoutSource
import app.analytics.ProfileInfoType
import app.net.auth.Failure
import app.net.auth.Success
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** Submits the password change and, once it succeeded, signs the user out. */
suspend fun EditPasswordViewModel.submitPassword() {
    // Submitting only proceeds from a form state; Idle, Submitting, Submitted or an error state
    // make this return, so a second tap during a request sends nothing.
    if (submitStatus.value !is PasswordFormState) {
        return
    }
    submitState.value = SubmitState.Submitting

    // Fails fast if a field was never set, although canSubmit already required all three.
    val currentValue = requireNotNull(currentPassword.value)
    val newValue = requireNotNull(newPassword.value)
    val confirmValue = confirmPassword.value

    val result = updateUseCase.submitRequest(
        { changePassword(currentValue, newValue, confirmValue) },
        errorMapper = { it }
    )
    when (result) {
        is Success -> Unit
        is Failure -> {
            // On failure, the error state is published and sign-out is skipped.
            submitState.value = SubmitError(result.error)
            return
        }
    }

    submitState.value = SubmitState.Submitted
    analytics.trackUserProfileInfoEdited(ProfileInfoType.Password)

    // The screen closes on Submitted, which clears this view model and cancels its scope, so the
    // sign-out runs to its end regardless.
    withContext(NonCancellable) {
        // Without a current identity the password is changed but no session is revoked or logout
        // tracked.
        val identity = accountRepository.awaitCurrent().identity ?: return@withContext
        // Revoking the session runs before the account update, and a failure here does not stop the
        // steps after it.
        updateUseCase.safeCallDefault { revokeSession(identity) }
        accountRepository.updateIdentityAccount { null }
        analytics.trackUserAccountLogout(LogoutSource.PasswordEdit)
    }
}
