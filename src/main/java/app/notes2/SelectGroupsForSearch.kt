/*
 * Holds a board id and a name together as one search row.
 */
package app.notes2

import app.geo.ItemId

data class SelectGroupsForSearch(
  val boardUuid: ItemId,
  val name: String
)
