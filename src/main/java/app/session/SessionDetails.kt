package app.session

/**
 * Session Details Data class
 */
data class SessionDetails(val sessionId: String)
