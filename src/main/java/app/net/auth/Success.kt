package app.net.auth

/** An identity API call that succeeded with [value]. */
data class Success<out T>(val value: T)
