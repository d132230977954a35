package app.identity2

import kotlinx.parcelize.Parcelize

/** The user left the sign-in without finishing it. */
@Parcelize
object Cancelled : AuthResult()
