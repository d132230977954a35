package editpassword

import app.net.auth.ApiError

/** Where the password form stands: before any edit, sending, or changed. */
sealed class SubmitState {
    object Idle : SubmitState()

    object Submitting : SubmitState()

    object Submitted : SubmitState()
}

/** The form as edited: the rules the fields break, and whether all of them are filled. */
data class PasswordFormState(val errors: Set<PasswordValidationError>, val canSubmit: Boolean)

/** The server refused the change or could not be reached. */
data class SubmitError(val error: ApiError)

/** A rule of the password form that the fields break. */
enum class PasswordValidationError {
    EMPTY_CURRENT_PASSWORD,
    EMPTY_NEW_PASSWORD,
    PASSWORDS_DO_NOT_MATCH,
    PASSWORDS_TOO_SHORT,
    PASSWORDS_NO_LOWER_CASE,
    PASSWORDS_NO_UPPER_CASE,
    PASSWORDS_NO_NUMBER,
    PASSWORDS_NO_SPECIAL_CHAR,
}
