/*
 * Root destination for the library. Its app.navigation.LibraryDestination argument defaults to
 * Dismissed and is written to a Parcel as one parcelable. isSameDestination just calls equals, so
 * two library destinations match only when their arguments are equal.
 */
package app.navigation2

import android.os.Parcel
import android.os.Parcelable
import app.navigation.Dismissed
import app.parcel2.ParcelCreator

class LibraryDestination(override val arguments: app.navigation.LibraryDestination = Dismissed) : Destination(), RootDestination {
  override fun isSameDestination(other: Destination): Boolean =
    equals(other)


  override fun toString(): String = "Library(arguments=$arguments)"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LibraryDestination) return false
    if (arguments != other.arguments) return false
    return true
  }

  override fun hashCode(): Int = arguments.hashCode()

  companion object {
    // @JvmField makes CREATOR the static field Android's Parcelable lookup expects.
    @JvmField
    val CREATOR = ParcelCreator<LibraryDestination>(7)
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(arguments, flags)
  }
}
