package app.navigation

import android.os.Parcelable

/** What the library screen is opened for: browsing (Dismissed), or picking a board or a note. */
abstract class LibraryDestination : Parcelable
