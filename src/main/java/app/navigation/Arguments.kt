/*
 * Parcelable pair of an animation delay and the current type list.
 */
package app.navigation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Arguments(val animationDelay: Long, val currentTypeList: String) : Parcelable
