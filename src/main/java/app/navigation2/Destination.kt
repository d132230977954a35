package app.navigation2

import android.os.Parcelable

/**
 * A screen the app navigator can show, with the arguments it is opened with.
 */
sealed class Destination : Parcelable {
  abstract val arguments: Parcelable

  /** Whether [other] is the same screen, so navigating to it replaces this entry. */
  abstract fun isSameDestination(other: Destination): Boolean
}
