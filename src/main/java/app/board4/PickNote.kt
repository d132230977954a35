/*
 * Parcelable board input carrying a board id and a result key.
 */
package app.board4

import app.geo.ItemId
import kotlinx.parcelize.Parcelize
import app.navigation.BoardInput

@Parcelize
data class PickNote(
	override val boardUuid: ItemId,
	val resultKey: String) : BoardInput()
