/*
 * Stateless singleton library destination that can be written to a Parcel.
 */
package app.navigation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
object Dismissed : LibraryDestination(), Parcelable
