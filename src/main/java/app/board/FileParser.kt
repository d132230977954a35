/*
 * Declares a suspending parse of a file for one item id.
 */
package app.board

import app.geo.ItemId
import java.io.File

interface FileParser {

    suspend fun parse(itemId: ItemId, file: File)

}
