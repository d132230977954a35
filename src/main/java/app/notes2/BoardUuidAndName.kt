/*
 * Pairs a board's id with its name as one result row.
 */
package app.notes2

import app.geo.ItemId

data class BoardUuidAndName(
    val uuid: ItemId,
    val name: String,
)
