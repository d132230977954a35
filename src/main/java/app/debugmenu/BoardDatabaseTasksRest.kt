package app.debugmenu

import app.board.BoardUuid
import app.geo.ItemId
import app.database.AppDatabase

/**
 * BoardDatabaseTasks' modes 2 and 3 (another version's database: no file holds `itemQueries`), which
 * nothing in the build starts.
 */
class BoardDatabaseTasksRest(val database: AppDatabase, val mode: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (mode) {
            2 -> {
                val itemId = arg as ItemId
                // executeAsOne throws unless exactly one row matches the item.
                return database.noteQueries.selectBoardUuid(itemId).executeAsOne() as BoardUuid
            }
            else -> {
                val uuid = arg as List<*>
                return database.itemQueries.selectByUuids(uuid).executeAsList()
            }
        }
    }
}
