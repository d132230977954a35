package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.captures.CapturesLambda
import app.content.ParcelableUuid2

/**
 * Three lookups of one group row by uuid, differing only in the selected columns; the mapper's
 * type fixes the variant.
 */
class GroupQuery : Query<Any> {

    val database: GroupDao
    val uuid: ParcelableUuid2
    val variant: Int

    constructor(
        database: GroupDao,
        uuid: ParcelableUuid2,
        mapper: CapturesLambda
            ) : super(mapper) {
        variant = 0
        this.database = database
        this.uuid = uuid
    }
    constructor(
        database: GroupDao,
        uuid: ParcelableUuid2,
          mapper: DatabaseLambda
            ) : super(mapper) {
        variant = 1
        this.database = database
        this.uuid = uuid
    }

    constructor(
        database: GroupDao,
        uuid: ParcelableUuid2,
        mapper: GroupRowMapper
            ) : super(mapper) {
        variant = 2
        this.database = database
        this.uuid = uuid
    }

    /**
     * Each branch passes its own integer identifier to the driver, which the driver can use to
     * reuse a prepared statement; changing the SQL text without changing the identifier could
     * reuse a stale statement.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (variant) {
        0 -> (database.driver.executeQuery(-1983800360,"SELECT boardUuid FROM `group` WHERE uuid = ?", mapper, 1, GroupQueryLambda(database,
                                                                                                                        0, this)))
        1 -> (database.driver.executeQuery(1346658324,"SELECT name FROM `group` WHERE uuid = ?", mapper, 1, GroupQueryLambda(database,
                                                                                                                        5, this)))
        else -> (database.driver.executeQuery(-1118138903,"SELECT * FROM `group` WHERE uuid = ?", mapper, 1, GroupQueryLambda(database,
                                                                                                                        7, this)))
    }

    /**
     * All variants read only `group`, so one table list serves every variant.
     */
    override fun addListener(listener: Query.Listener) {
        database.driver.addListener(*arrayOf("group"), listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
        database.driver.removeListener(*arrayOf("group"), listener = listener)
    }

    override fun toString(): String {
        return when (variant) {
            0 ->  "Group.sq:selectBoardUuid"
            1 ->  "Group.sq:selectName"
            else -> "Group.sq:select"
        }
    }
}
