/*
 * Holds one board search result row, with its uuid, name and creation instant, and prints it under
 * the query's own name.
 */
package app.notes2

import app.geo.ItemId
import java.time.Instant

data class BoardSearchRow(
    val uuid: ItemId,
    val name: String,
    val creationDate: Instant,
        ) {
    override fun toString(): String =
        "SelectBoardsForSearch(uuid=$uuid, name=$name, creationDate=$creationDate)"
}
