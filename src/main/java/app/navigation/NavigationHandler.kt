package app.navigation

import android.os.Parcelable

// Base of the Miro sign-in results (Authenticated carries the auth code).
sealed class NavigationHandler : Parcelable
