package app.notes2

import app.geo.ItemId
import app.sync.DispatchingLambda

/**
 * One board query class serving three statements, chosen by kind from the constructor overload.
 */
class BoardQuery2 : w5.c_2
{
	// The table list must name every table the query reads, so a change in any of them notifies
	// the listener; kind 1 also reads group and note.
	override fun a(listener: y5.a_2)
	{
		when(kind) {
			0 -> (database.o as z5.f_2).h(arrayOf("board"), listener)
			1 -> (database.o as z5.f_2).h(arrayOf("board", "group", "note"), listener)
			else -> (database.o as z5.f_2).h(arrayOf("board"), listener)
		}
	}
	
	override fun b(mapper: an.l_2): z5.e_2 =
		when(kind) {
			0 -> {
				val c: Collection<ItemId> = uuids
				val size = c.size
				val d: ap.a_2 = database
				// The placeholder text is built from the uuid count, and the same count is passed
				// to U; both must come from one collection.
				val s = ap.a_2.H0(size)
				(d.o as z5.f_2).U(null, """SELECT uuid, name FROM board WHERE uuid IN $s""",
						mapper, c.size, DispatchingLambda(this, 24, d))
			}
			// Grouping by board turns one row per (group, note) pair into a single row per board.
			// A board with 2 groups of 3 notes joins to 6 rows: groupCount needs DISTINCT and
			// gives 2, and noteCount gives 6. A board with no groups still gets one row with both
			// counts at 0.
			1 -> {
				val c: Collection<ItemId> = uuids
				val size = c.size
				val d: ap.a_2 = database
				val s = ap.a_2.H0(size)
				(d.o as z5.f_2).U(null, sp.j_2.S("""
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
          |HAVING board.uuid IN $s
          """),
						mapper, c.size, DispatchingLambda(this, 29, d))
			}
			else -> {
				// Boards with a null thumbnailUuid give no row, so the result can be shorter than
				// uuids.
				val c: Collection<ItemId> = uuids
				val size = c.size
				val d: BoardQueries = database
				val s = ap.a_2.H0(size)
				(d.o as z5.f_2).U(null,
						"""SELECT thumbnailUuid FROM board WHERE uuid IN $s""" +
								" AND thumbnailUuid IS NOT NULL",
						mapper, c.size, ThumbnailUuidRowMapper(this, d))
			}
		}
	
	// Must mirror the tables given in a so that removal undoes registration.
	override fun f(listener: y5.a_2)
	{
		when(kind) {
			0 -> (database.o as z5.f_2).R(arrayOf("board"), listener)
			1 -> (database.o as z5.f_2).R(arrayOf("board", "group", "note"), listener)
			else -> (database.o as z5.f_2).R(arrayOf("board"), listener)
		}
	}
	
	override fun toString(): String = when(kind) {
		0 -> "Board.sq:selectNamesForBoards"
		1 -> "Board.sq:selectSummaryForTrelloExport"
		else -> "Board.sq:selectThumbnailUuidsForBoards"
	}
	
	// Selects which board query this instance runs
	val kind: Int

	// Collection plus BoardRowMapper selects kind 2; a Set picks kind 1; a DispatchingLambda picks
	// kind 0.
	constructor(
			database: BoardQueries,
			uuid: Collection<ItemId>,
			Unnamed_2 : BoardRowMapper): super(Unnamed_2) {
		kind = 2
		this.database = database
		this.uuids = uuid
	}
	
	constructor(
			database: BoardQueries,
			uuid: Set<ItemId>,
			Unnamed_2 : BoardRowMapper): super(Unnamed_2) {
		kind = 1
		this.database = database
		this.uuids = uuid
	}
	
	constructor(
			database: BoardQueries,
			uuid: Collection<ItemId>,
			Unnamed_2 : DispatchingLambda): super(Unnamed_2) {
		kind = 0
		this.database = database
		this.uuids = uuid
	}
	
	val uuids: Collection<ItemId>

	val database: BoardQueries
}
