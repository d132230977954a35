package app.net.auth

/** What a call to the account server gave: its value, or the error it failed with. */
sealed class ApiResult<out T>

data class Success<out T>(val value: T) : ApiResult<T>()

data class Failure(val error: ApiError) : ApiResult<Nothing>()
