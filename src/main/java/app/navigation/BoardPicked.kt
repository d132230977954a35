/*
 * Parcelable guide anchor carrying the identifier of the chosen board.
 */
package app.navigation

import android.os.Parcelable
import app.geo.ItemId
import kotlinx.parcelize.Parcelize

@Parcelize
data class BoardPicked(val uuid: ItemId) : GuideAnchor(), Parcelable
