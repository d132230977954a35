package app.navigation

import kotlinx.parcelize.Parcelize

/** A sign-in that brought no authorization code: cancelled, or its redirect had none. */
@Parcelize
data object NotAuthenticated : NavigationHandler()
