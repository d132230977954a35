package app.navigation

import android.os.Parcelable

/** How a picker closed: with a pick, or skipped. */
abstract class CloseAction : Parcelable
