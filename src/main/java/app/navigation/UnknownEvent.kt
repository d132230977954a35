package app.navigation

import kotlinx.parcelize.Parcelize

/** A creation result the board ignores. */
@Parcelize
object UnknownEvent : CreationEvent()
