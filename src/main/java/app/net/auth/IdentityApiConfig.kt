package app.net.auth

/**
 * Where the identity server (sign-in tokens and the account API) is. The address is a setting: the
 * system property [BASE_URL_PROPERTY] (tests and the start command point it at the replacement
 * server on this machine); without it, this machine's port 8081. [baseUrl] ends in a slash.
 */
data class IdentityApiConfig(val baseUrl: String) {

    companion object {
        const val BASE_URL_PROPERTY = "postit.identity.baseUrl"

        fun fromSettings(): IdentityApiConfig =
            IdentityApiConfig(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8081/"))
    }
}
