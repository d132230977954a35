package app.identity

/**
 * Exchanges the code a finished identity sign-in returned for the signed-in identity: a
 * [app.net.auth.Success] holding the Accounts.Identity, or a [app.net.auth.Failure].
 */
fun interface IdentityLinker {
    suspend fun exchangeCode(code: String): Any
}
