package app.integration.auth

/** The answer to "another app can open this sign-in page": go on in the browser, or cancel. */
enum class DialogChoice { PROCEED, CANCEL }
