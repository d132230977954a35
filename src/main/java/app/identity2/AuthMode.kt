package app.identity2

/** Which page of the identity server's sign-in the flow opens: sign in, or create an account. */
enum class AuthMode { LOGIN, SIGNUP }
