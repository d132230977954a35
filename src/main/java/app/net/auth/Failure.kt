package app.net.auth

/** An identity API call that failed with [error]. */
data class Failure(val error: Any?)
