package app.net.auth

/** Why a call to the account server failed. */
sealed class ApiError

/** The server could not be reached (no connection, a timeout). */
data class NetworkError(val cause: Throwable) : ApiError()

/** Any other failure: an error answer, or one that could not be read. */
data class UnknownError(val cause: Throwable) : ApiError()

/** The current password given was not the account's. */
object InvalidPasswordError : ApiError()

/** The account is locked after too many wrong passwords. */
object AccountLockedError : ApiError()

/** An answer that may pass when sent again later: a server error or a busy server ([code]). */
data class RetryableError(val code: Int) : ApiError()
