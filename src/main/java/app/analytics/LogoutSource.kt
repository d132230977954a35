package app.analytics

/** Where a sign-out came from. */
enum class LogoutSource {
    Profile,
    PasswordEdit,
    TokenUpdateFailed,
}
