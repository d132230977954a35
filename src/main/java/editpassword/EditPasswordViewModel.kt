/*
 * Holds the edit-password form fields as state flows and derives validation errors and submit
 * readiness from them. Each setter stores its field and then rebuilds submitState as a
 * PasswordFormState from validationErrors and canSubmit. After any edit, the state therefore
 * matches the latest input. A null current or new password means the field has not been set yet,
 * and validation skips such fields, so an untouched form shows no errors.
 */
package editpassword

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.net.auth.ApiClient
import app.network2.NetworkProvider
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.LinkedHashSet
import java.util.regex.Pattern

class EditPasswordViewModel(
    val updateUseCase: ApiClient,
    val accountRepository: AccountsRepository,
    val analytics: AnalyticsTracker,
    networking: NetworkProvider
) : ViewModel() {
    /**
     * The field starts as null, so "never set" differs from "set to empty"; each mutable flow is
     * paired with a read-only view.
     */
    val currentPasswordState = MutableStateFlow<String?>(null)
    val currentPassword = currentPasswordState.asStateFlow()
    val newPasswordState = MutableStateFlow<String?>(null)
    val newPassword = newPasswordState.asStateFlow()
    /**
     * Unlike the other two fields, confirm starts as an empty string and is never null, so
     * canSubmit checks it for emptiness instead.
     */
    val confirmPasswordState = MutableStateFlow("")
    val confirmPassword = confirmPasswordState.asStateFlow()
    /**
     * Typed Any because it carries unrelated kinds of state: Idle at start, PasswordFormState
     * after edits, and others such as SubmitError set elsewhere.
     */
    val submitState = MutableStateFlow<Any>(SubmitState.Idle)
    val submitStatus = submitState.asStateFlow()

    fun setCurrentPassword(newPassword: String) {
        currentPasswordState.value = newPassword
        submitState.value = PasswordFormState(validationErrors(), canSubmit())
    }

    fun setNewPassword(newPassword: String) {
        newPasswordState.value = newPassword
        submitState.value = PasswordFormState(validationErrors(), canSubmit())
    }

    fun setConfirmPassword(newPassword: String) {
        confirmPasswordState.value = newPassword
        submitState.value = PasswordFormState(validationErrors(), canSubmit())
    }

    /**
     * The LinkedHashSet keeps errors in check order. Example: new and confirm both "" give
     * EMPTY_NEW_PASSWORD, PASSWORDS_TOO_SHORT and all four character-class errors, but no
     * mismatch, because the two are equal.
     */
    fun validationErrors(): LinkedHashSet<PasswordValidationError> {
        val errors = LinkedHashSet<PasswordValidationError>()
        val current = currentPasswordState.value
        val new = newPasswordState.value
        val confirm = confirmPasswordState.value

        if (current != null && current.isEmpty()) errors += PasswordValidationError.EMPTY_CURRENT_PASSWORD
        if (new != null && new.isEmpty()) errors += PasswordValidationError.EMPTY_NEW_PASSWORD
        // Confirm may still be "" while new is set, so entering the new password first reports a
        // mismatch until confirm matches it.
        if (new != null && new != confirm) errors += PasswordValidationError.PASSWORDS_DO_NOT_MATCH
        if (new != null && new.length < 8) errors += PasswordValidationError.PASSWORDS_TOO_SHORT

        if (new != null && new.none { it.isLowerCase() }) errors += PasswordValidationError.PASSWORDS_NO_LOWER_CASE
        if (new != null && new.none { it.isUpperCase() }) errors += PasswordValidationError.PASSWORDS_NO_UPPER_CASE
        if (new != null && !Pattern.compile("[0-9]").matcher(new).find()) {
            errors += PasswordValidationError.PASSWORDS_NO_NUMBER
        }
        // Only the listed punctuation counts as special; a password whose only symbols are '-' or
        // '_' still gets PASSWORDS_NO_SPECIAL_CHAR.
        if (new != null && !Pattern.compile("[!@#\$%^&*(),.?\":{}|<>]").matcher(new).find()) {
            errors += PasswordValidationError.PASSWORDS_NO_SPECIAL_CHAR
        }

        return errors
    }

    /**
     * Checks only that the fields are filled in, not that validationErrors is empty, so it can
     * return true while errors remain.
     */
    fun canSubmit(): Boolean =
        currentPassword.value != null && newPassword.value != null && confirmPassword.value.isNotEmpty()
}
