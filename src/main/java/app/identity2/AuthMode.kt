package app.identity2

/** Which page of the identity server the sign-in flow opens: sign in, or create an account. */
enum class AuthMode {
    LOGIN,
    REGISTER,
}
