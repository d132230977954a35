package app.identity

/** Where the settings' sign-in stands: [AccountViewModel.identityState] holds one of these or a [SignInFailure]. */
enum class SignInStatus {
    Idle,
    Loading,
    Completed,
}

/** A sign-in that failed: the code's exchange or the user data's fetch. */
class SignInFailure
