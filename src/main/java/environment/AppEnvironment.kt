package environment

import app.net.auth.IdentityApiConfig

/** The servers the app talks to; the main settings read the identity server's address from it (the account's avatar). */
class AppEnvironment(val identityApiConfig: IdentityApiConfig)
