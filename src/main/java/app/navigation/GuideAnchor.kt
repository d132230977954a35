package app.navigation

import android.os.Parcelable

/** What the board picker returns: the board picked, or a plain confirmation. */
abstract class GuideAnchor : Parcelable
