package auth

/** What a sign-in activity does once it has looked at the other apps able to open the auth page. */
enum class AuthResult {
    /** Go on to the auth page in the browser. */
    PROCEED,

    /** Stop: the sign-in ends as cancelled. */
    CANCEL,
}
