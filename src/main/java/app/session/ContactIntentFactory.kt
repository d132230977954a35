package app.session

/** The PKCE code verifier of the last sign-in started, which the code exchange sends back. */
object ContactIntentFactory {
    @JvmStatic
    var codeVerifier: String? = null
}
