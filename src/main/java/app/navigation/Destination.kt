package app.navigation

import android.os.Parcelable

/** What the capture screen returns to the board: the board or group created, or nothing. */
abstract class Destination : Parcelable
