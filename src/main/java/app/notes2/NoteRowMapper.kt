/*
 * Maps one SqlCursor row to a typed value chosen by kind: an id wrapper, an export summary, a
 * color result, a full board row or a board search row. Each branch reads columns by position, so
 * the column order of the query feeding it must match. Required columns are forced with !!, which
 * throws on NULL, while optional ones go through let and stay null. The holder is stored but
 * invoke never reads it.
 */
package app.notes2

import app.cash.sqldelight.db.SqlCursor
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.note.BoardModel
import app.note.DeletionState
import app.note.SyncState
import app.trello.export2.ExportSummaryConstructor
import java.time.Instant

class NoteRowMapper(private val holder: BoardQueries, private val kind: Int) : Function1<Any,Any> {

	/**
	 * Always selects kind 2; the cursor function argument is not kept.
	 */
	constructor(cursorFunction: CursorFunction, holder: BoardQueries) : this(holder, 2)

	/**
	 * The flag is ignored.
	 */
	constructor(holder: BoardQueries, kind: Int, flag: Boolean) : this(holder, kind)

	override fun invoke(p1: Any): Any {
		return when(kind) {
			0 -> {
				p1 as SqlCursor
				ItemId(p1.getString(0)!!)
			}
			1 -> {
				p1 as SqlCursor
				// Columns 0 and 2 become uuids, 1 a string, 3 and 4 longs; a NULL in any of them
				// throws.
				ExportSummaryConstructor.SUMMARY_CONSTRUCTOR(ParcelableUuid2(p1.getString(0)!!), p1.getString(1)!!, ParcelableUuid2(p1.getString(2)!!), p1.getLong(3)!!, p1.getLong(4)!!)
			}
			2 -> {
				p1 as SqlCursor
				// A NULL column gives a null color, and toInt keeps only the low 32 bits, so
				// 4294967297 becomes 1.
				SelectDigitalNoteColor(p1.getLong(0)?.toInt())
			}
			3 -> {
				p1 as SqlCursor
				ParcelableUuid2(p1.getString(0)!!)
			}
			4 -> {
				p1 as SqlCursor
				ItemId(p1.getString(0)!!)
			}
			5 -> {
				p1 as SqlCursor
				ParcelableUuid2(p1.getString(0)!!)
			}
			6 -> {
				p1 as SqlCursor
				ItemId(p1.getString(0)!!)
			}
			7 -> {
				p1 as SqlCursor
				// Timestamps are stored as epoch milliseconds, for example 1000 gives one second
				// after the epoch; columns 7 and 8 may be NULL and stay null. Columns 17 and 18 are
				// both note ids, and the REAL columns 20 to 22 are narrowed from double to
				// Float.
				SelectAllBoards(ItemId(p1.getString(0)!!), ParcelableUuid2(p1.getString(1)!!), p1.getString(2)!!, Instant.ofEpochMilli(p1.getLong(3)!!), p1.getBoolean(4)!!, p1.getString(5), SyncState.valueOf(p1.getString(6)!!), p1.getLong(7)?.let { Instant.ofEpochMilli(it) }, p1.getLong(8)?.let { Instant.ofEpochMilli(it) }, p1.getString(9), p1.getString(10), p1.getString(11), p1.getBoolean(12)!!, p1.getString(13)?.let { BoardModel(it) }, p1.getString(14)?.let { DeletionState.valueOf(it) }, p1.getBoolean(15)!!, p1.getLong(16)!!, p1.getString(17)?.let { NoteId(it) }, p1.getString(18)?.let { NoteId(it) }, p1.getString(19)?.let { ResourceId(it) }, p1.getDouble(20)?.toFloat(), p1.getDouble(21)?.toFloat(), p1.getDouble(22)?.toFloat())
			}
			8 -> {
				p1 as SqlCursor
				// Column 2 is epoch milliseconds; a NULL in any of the three columns throws.
				BoardSearchRow(ItemId(p1.getString(0)!!), p1.getString(1)!!, Instant.ofEpochMilli(p1.getLong(2)!!))
			}
			else -> {
				// Any other kind, such as 9 or -1, reads column 0 as a uuid, matching kinds 3 and
				// 5.
				p1 as SqlCursor
				ParcelableUuid2(p1.getString(0)!!)
			}
		}
	}

}
