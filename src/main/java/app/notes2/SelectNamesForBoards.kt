/*
 * Pairs a board id with its non-null name.
 */
package app.notes2

import app.geo.ItemId

data class SelectNamesForBoards(
  val uuid: ItemId,
  val name: String,
)
