package app.identity2

import kotlinx.parcelize.Parcelize

/** The sign-in flow was left without signing in. */
@Parcelize
object Cancelled : AuthResult()
