package app.session

/** The PKCE code verifier of the last identity sign-in started, for the code exchange that follows it. */
object ContactIntentFactory {
    @JvmStatic
    var codeVerifier: String? = null
}
