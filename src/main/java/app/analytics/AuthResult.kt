package app.analytics

/** Result of linking an account or outside service (declaration order gives the names that BooleanStrings.resultToString reports). */
enum class AuthResult {
    Cancelled,
    Success,
    Failure,
}
