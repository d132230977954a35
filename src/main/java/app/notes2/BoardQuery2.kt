/*
 * Runs one of three board lookups over a collection of board uuids, with the choice fixed in kind
 * by the constructor used. execute builds an IN list with one placeholder per uuid and hands SQL,
 * mapper and binder to the BoardQueries database. addListener and removeListener register the same
 * tables per kind, so listeners hear about changes to each table the query reads.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlPreparedStatement
import app.geo.ItemId
import app.sync.DispatchingLambda
import app.notes2.RowAdapter as ThumbnailUuidRowMapper

class BoardQuery2 : Query<Any>
{
	override fun addListener(listener: Query.Listener)
	{
		when(kind) {
			0 -> database.database.addListener("board", listener = listener)
			// The summary query reads board, group and note, so a change to any of the three must
			// notify.
			1 -> database.database.addListener("board", "group", "note", listener = listener)
			else -> database.database.addListener("board", listener = listener)
		}
	}
	
	override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
		when(kind) {
			0 -> {
				// The placeholder text is built from the uuid count, and the same count is passed
				// to executeQuery; both must come from one collection.
				val placeholders = (1..uuids.size).joinToString(", ", "(", ")") { "?" }
				// For three uuids the SQL ends in IN (?, ?, ?) and three values are bound; an
				// empty collection gives IN () and binds nothing.
				database.database.executeQuery(null, """SELECT uuid, name FROM board WHERE uuid IN $placeholders""",
						mapper, uuids.size, DispatchingLambda(this, 24, database) as SqlPreparedStatement.() -> Unit)
			}
			1 -> {
				val placeholders = (1..uuids.size).joinToString(", ", "(", ")") { "?" }
				// The LEFT JOINs keep boards that have no groups or notes, with counts of 0. Take
				// two groups, one holding three notes and one empty: they join to four rows.
				// COUNT(DISTINCT) then yields a groupCount of 2, and COUNT(note.uuid) skips the
				// empty group's null to give 3.
				database.database.executeQuery(null, """
          |SELECT
          |    board.uuid,
          |    board.name,
          |    board.thumbnailUuid,
          |    COUNT(DISTINCT `group`.uuid) AS groupCount,
          |    COUNT(note.uuid) AS noteCount
          |FROM board
          |LEFT JOIN `group` ON `group`.boardUuid = board.uuid
          |LEFT JOIN note ON note.groupUuid = `group`.uuid
          |GROUP BY board.uuid
          |HAVING board.uuid IN $placeholders
          """.trimMargin(),
						mapper, uuids.size, DispatchingLambda(this, 29, database) as SqlPreparedStatement.() -> Unit)
			}
			else -> {
				val placeholders = (1..uuids.size).joinToString(", ", "(", ")") { "?" }
				// Boards without a thumbnail add no row, so the mapper sees only non-null values.
				database.database.executeQuery(null,
						"""SELECT thumbnailUuid FROM board WHERE uuid IN $placeholders""" +
								" AND thumbnailUuid IS NOT NULL",
						mapper, uuids.size, ThumbnailUuidRowMapper(this, database) as SqlPreparedStatement.() -> Unit)
			}
		}
	
	// Must mirror the tables given in addListener so that removal undoes registration.
	override fun removeListener(listener: Query.Listener)
	{
		when(kind) {
			0 -> database.database.removeListener("board", listener = listener)
			1 -> database.database.removeListener("board", "group", "note", listener = listener)
			else -> database.database.removeListener("board", listener = listener)
		}
	}
	
	override fun toString(): String = when(kind) {
		0 -> "Board.sq:selectNamesForBoards"
		1 -> "Board.sq:selectSummaryForTrelloExport"
		else -> "Board.sq:selectThumbnailUuidsForBoards"
	}
	
	// Selects which board query this instance runs
	val kind: Int

	// Collection plus NoteRowMapper selects kind 2; a Set picks kind 1; a plain mapper picks kind 0.
	constructor(
			database: BoardQueries,
			uuid: Collection<ItemId>,
			Unnamed_2 : NoteRowMapper): super(Unnamed_2 as (SqlCursor) -> Any) {
		kind = 2
		this.database = database
		this.uuids = uuid
	}
	
	/**
	 * A uuid argument whose type is Set selects this overload over the Collection one.
	 */
	constructor(
			database: BoardQueries,
			uuid: Set<ItemId>,
			Unnamed_2 : NoteRowMapper): super(Unnamed_2 as (SqlCursor) -> Any) {
		kind = 1
		this.database = database
		this.uuids = uuid
	}
	
	constructor(
			database: BoardQueries,
			uuid: Collection<ItemId>,
			Unnamed_2 : (SqlCursor) -> Any): super(Unnamed_2) {
		kind = 0
		this.database = database
		this.uuids = uuid
	}
	
	val uuids: Collection<ItemId>

	val database: BoardQueries
}
