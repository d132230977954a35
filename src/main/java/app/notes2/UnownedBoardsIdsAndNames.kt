/*
 * Pairs an ItemId with a name string, compared by value as a data class.
 */
package app.notes2

import app.geo.ItemId

data class UnownedBoardsIdsAndNames(val uuid: ItemId, val name: String)
