/*
 * Reads one group by uuid through SQLDelight and returns its boardUuid, its name or the whole row,
 * depending on the variant fixed at construction. execute sends the matching SQL with the uuid as
 * its single parameter. The listener methods watch the group table for every variant.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.notes2.DatabaseLambda as GroupQueryLambda
import app.content.ParcelableUuid2

class GroupQuery : Query<Any> {

    val database: GroupDao
    val uuid: ParcelableUuid2
    val variant: Int

    /** variant 0 reads the group's boardUuid, 1 its name, any other the whole row. */
    constructor(
        database: GroupDao,
        uuid: ParcelableUuid2,
        mapper: (SqlCursor) -> Any,
        variant: Int
            ) : super(mapper) {
        this.variant = variant
        this.database = database
        this.uuid = uuid
    }

    /**
     * The leading integers are per-statement identifiers that SQLDelight uses to cache prepared
     * statements, and each variant has its own. The second GroupQueryLambda argument also differs
     * per variant (0, 5, 7).
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (variant) {
        0 -> (database.database.executeQuery(-1983800360,"SELECT boardUuid FROM `group` WHERE uuid = ?", mapper, 1, GroupQueryLambda(database,
                                                                                                                        0, this) as SqlPreparedStatement.() -> Unit))
        1 -> (database.database.executeQuery(1346658324,"SELECT name FROM `group` WHERE uuid = ?", mapper, 1, GroupQueryLambda(database,
                                                                                                                        5, this) as SqlPreparedStatement.() -> Unit))
        else -> (database.database.executeQuery(-1118138903,"SELECT * FROM `group` WHERE uuid = ?", mapper, 1, GroupQueryLambda(database,
                                                                                                                        7, this) as SqlPreparedStatement.() -> Unit))
    }

    /**
     * Any change to the group table notifies listeners, even when the changed group has a
     * different uuid.
     */
    override fun addListener(listener: Query.Listener) {
        database.database.addListener(*arrayOf("group"), listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
        database.database.removeListener(*arrayOf("group"), listener = listener)
    }

    override fun toString(): String {
        return when (variant) {
            0 ->  "Group.sq:selectBoardUuid"
            1 ->  "Group.sq:selectName"
            else -> "Group.sq:select"
        }
    }
}
