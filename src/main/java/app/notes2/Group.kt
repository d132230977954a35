/*
 * Holds one group's name, size, position, layout type, optional color and its board.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId

data class Group(
  val uuid: ParcelableUuid2,
  val name: String?,
  val width: Int,
  val height: Int,
  val positionX: Float,
  val positionY: Float,
  val layoutType: BoardGridMode,
  val boardUuid: ItemId,
  val color: Int?,
)
