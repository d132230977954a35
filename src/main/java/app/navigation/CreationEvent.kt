package app.navigation

import android.os.Parcelable

/** What the capture screen hands back: a board or group created from the capture, and the like. */
abstract class CreationEvent : Parcelable
