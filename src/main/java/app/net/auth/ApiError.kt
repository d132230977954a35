package app.net.auth

/** Why a call to the account server failed. */
sealed class ApiError

/** The server could not be reached (no connection, a timeout). */
data class NetworkError(val cause: Throwable) : ApiError()

/** Any other failure: an error answer, or one that could not be read. */
data class UnknownError(val cause: Throwable) : ApiError()
