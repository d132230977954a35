/*
 * Runs one of five group reads for a single board through SQLDelight's Query, picked by variant.
 * The variant chooses, in matching when-branches, the table set for addListener and
 * removeListener, the SQL and statement identifier in execute, and the name from toString. Variant
 * 0 reads three tables and listens on all three, while the others read and listen on group alone.
 * The board uuid is the single parameter, bound by a DatabaseLambda built with this query. Any
 * variant other than 0 to 3 falls to the names-only read.
 */
package app.notes2

import app.geo.ItemId
import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.notes2.DatabaseLambda as GroupLambda

// variant selects which Group.sq query this instance runs (see toString).
class GroupSelectQuery(
    val variant: Int,
    val queries: GroupDao,
    val boardUuid: ItemId,
    mapper: (SqlCursor) -> Any
) : Query<Any>(mapper) {

    /**
     * Each branch must list the tables its SQL reads, so that writes to them invalidate the query.
     */
    override fun addListener(listener: Query.Listener) {
        when (variant) {

            // Variant 0 joins groupTitleNote and counts notes, so all three tables are watched.
            0 -> queries.database.addListener(
                *arrayOf("group", "groupTitleNote", "note"),
                listener = listener
            )

            1 -> queries.database.addListener(
                *arrayOf("group"),
                listener = listener
            )

            2 -> queries.database.addListener(
                *arrayOf("group"),
                listener = listener
            )

            3 -> queries.database.addListener(
                *arrayOf("group"),
                listener = listener
            )

            else -> queries.database.addListener(
                *arrayOf("group"),
                listener = listener
            )
        }
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        when (variant) {

            // The LEFT JOIN keeps groups without a title note, with titleContent NULL. noteCount
            // comes from a subquery per group, so a group with no notes gets 0 rather than
            // dropping out.
            0 -> queries.database.executeQuery(
                identifier = 1038198875,
                sql = """SELECT `group`.uuid, groupTitleNote.contentImageUuid AS titleContent, (SELECT COUNT(*) FROM note WHERE note.groupUuid = `group`.uuid) AS noteCount
FROM `group`
LEFT JOIN groupTitleNote ON `group`.uuid = groupTitleNote.groupUuid
WHERE boardUuid = ?""",
                mapper = mapper,
                parameters = 1,
                binders = GroupLambda(
                    queries,
                    1,
                    this
                ) as SqlPreparedStatement.() -> Unit
            )

            1 -> queries.database.executeQuery(
                identifier = -2071265114,
                sql = "SELECT * FROM `group` WHERE boardUuid = ?",
                mapper = mapper,
                parameters = 1,
                binders = GroupLambda(
                    queries,
                    2,
                    this
                ) as SqlPreparedStatement.() -> Unit
            )

            2 -> queries.database.executeQuery(
                identifier = -1448016816,
                sql = """SELECT
    uuid,
    name,
    width,
    height,
    positionX,
    positionY,
    layoutType,
    color
FROM `group`
WHERE boardUuid = ?""",
                mapper = mapper,
                parameters = 1,
                binders = GroupLambda(
                    queries,
                    3,
                    this
                ) as SqlPreparedStatement.() -> Unit
            )

            // Uses the same table and filter as variant 2 but leaves out layoutType and color and
            // puts positions ahead of sizes. A mapper must read the columns in this order.
            3 -> queries.database.executeQuery(
                identifier = 371577416,
                sql = """SELECT
    uuid,
    name,
    positionX,
    positionY,
    width,
    height
FROM `group`
WHERE boardUuid = ?""",
                mapper = mapper,
                parameters = 1,
                binders = GroupLambda(
                    queries,
                    4,
                    this
                ) as SqlPreparedStatement.() -> Unit
            )

            else -> queries.database.executeQuery(
                identifier = 350666652,
                sql = """SELECT name FROM `group` WHERE boardUuid = ? AND name IS NOT NULL""",
                mapper = mapper,
                parameters = 1,
                binders = GroupLambda(
                    queries,
                    6,
                    this
                ) as SqlPreparedStatement.() -> Unit
            )
        }

    /**
     * Mirrors addListener branch by branch. If a variant's two lists ever differ, removal misses
     * tables that were added.
     */
    override fun removeListener(listener: Query.Listener): Unit = when (variant) {

        0 -> queries.database.removeListener(
            *arrayOf("group", "groupTitleNote", "note"),
            listener = listener
        )

        1 -> queries.database.removeListener(
            *arrayOf("group"),
            listener = listener
        )

        2 -> queries.database.removeListener(
            *arrayOf("group"),
            listener = listener
        )

        3 -> queries.database.removeListener(
            *arrayOf("group"),
            listener = listener
        )

        else -> queries.database.removeListener(
            *arrayOf("group"),
            listener = listener
        )
    }

    /**
     * Returns the .sq query name of the chosen variant.
     */
    override fun toString(): String = when (variant) {

        0 -> "Group.sq:selectForBoardInCapture"

        1 -> "Group.sq:selectForBoard"

        2 -> "Group.sq:selectGroupLayoutsForBoard"

        3 -> "Group.sq:selectGroupsForTrelloExport"

        else -> "Group.sq:selectNamesForBoard"
    }
}
