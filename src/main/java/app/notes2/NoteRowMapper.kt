package app.notes2

import app.adapter.TextColumnAdapter
import app.cash.sqldelight.db.SqlCursor
import app.content.ParcelableUuid2
import app.entry.EntryConstructor
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SyncId
import app.note.BoardModel
import app.note.DeletionState
import app.renderer.DescriptorRenderer
import app.trello.export2.ExportSummaryConstructor
import java.time.Instant

/**
 * Maps one cursor row to a value picked by kind; columns marked with !! throw NullPointerException
 * when NULL.
 */
internal class NoteRowMapper(private val holder: BoardQueries, private val kind: Int) : Function1<Any,Any> {

	/**
	 * This form always uses kind 2, and the CursorFunction argument is not kept.
	 */
	constructor(cursorFunction: CursorFunction, holder: BoardQueries) : this(holder, 2)

	/**
	 * The flag is ignored.
	 */
	constructor(holder: BoardQueries, kind: Int, flag: Boolean) : this(holder, kind)

	override fun invoke(p1: Any): Any {
		return when(kind) {
			// Kinds 0, 4 and 6 decode column 0 with the first adapter; kinds 3, 5 and else use the
			// second adapter.
			0 -> {
				p1 as SqlCursor
				(holder.adapters.firstAdapter as TextColumnAdapter).decode(p1.getString(0)!!) as ItemId
			}
			1 -> {
				p1 as SqlCursor
				// Columns 3 and 4 are read as longs and must be non-null.
				ExportSummaryConstructor.invoke((holder.adapters.firstAdapter as TextColumnAdapter).decode(p1.getString(0)!!), p1.getString(1)!!, (holder.adapters.secondAdapter as TextColumnAdapter).decode(p1.getString(2)!!), p1.getLong(3)!!, p1.getLong(4)!!)
			}
			2 -> {
				p1 as SqlCursor
				// A NULL count stays null; toInt keeps only the low 32 bits of the long.
				SelectDigitalNoteColor(p1.getLong(0)?.toInt())
			}
			3 -> {
				p1 as SqlCursor
				(holder.adapters.secondAdapter as TextColumnAdapter).decode(p1.getString(0)!!) as ParcelableUuid2
			}
			4 -> {
				p1 as SqlCursor
				(holder.adapters.firstAdapter as TextColumnAdapter).decode(p1.getString(0)!!) as ItemId
			}
			5 -> {
				p1 as SqlCursor
				(holder.adapters.secondAdapter as TextColumnAdapter).decode(p1.getString(0)!!) as ParcelableUuid2
			}
			6 -> {
				p1 as SqlCursor
				(holder.adapters.firstAdapter as TextColumnAdapter).decode(p1.getString(0)!!) as ItemId
			}
			7 -> {
				p1 as SqlCursor
				// Timestamps are stored as epoch milliseconds, for example 1000 gives one second
				// after the epoch; columns 7 and 8 may be NULL and stay null. Columns 17 and 18
				// share one adapter, and the REAL columns 20 to 22 are narrowed from double to
				// Float.
				RowFactory3.create((holder.adapters.firstAdapter as TextColumnAdapter).decode(p1.getString(0)!!), (holder.adapters.secondAdapter as TextColumnAdapter).decode(p1.getString(1)!!), p1.getString(2)!!, Instant.ofEpochMilli(p1.getLong(3)!!), p1.getBoolean(4)!!, p1.getString(5), (holder.adapters.thirdAdapter as DescriptorRenderer).findEnumByName(p1.getString(6)!!), p1.getLong(7)?.let { Instant.ofEpochMilli(it) }, p1.getLong(8)?.let { Instant.ofEpochMilli(it) }, p1.getString(9), p1.getString(10), p1.getString(11), p1.getBoolean(12)!!, p1.getString(13)?.let { (holder.adapters.fourthAdapter as TextColumnAdapter).decode(it) as BoardModel }, p1.getString(14)?.let { (holder.adapters.fifthAdapter as DescriptorRenderer).findEnumByName(it) as DeletionState }, p1.getBoolean(15)!!, p1.getLong(16)!!, p1.getString(17)?.let { (holder.fileAdapters.firstAdapter as TextColumnAdapter).decode(it) as SyncId }, p1.getString(18)?.let { (holder.fileAdapters.firstAdapter as TextColumnAdapter).decode(it) as SyncId }, p1.getString(19)?.let { (holder.fileAdapters.secondAdapter as TextColumnAdapter).decode(it) as NoteId }, p1.getDouble(20)?.toFloat(), p1.getDouble(21)?.toFloat(), p1.getDouble(22)?.toFloat())
			}
			8 -> {
				p1 as SqlCursor
				// Column 2 holds epoch milliseconds and must be non-null.
				EntryConstructor.invoke((holder.adapters.firstAdapter as TextColumnAdapter).decode(p1.getString(0)!!), p1.getString(1)!!, Instant.ofEpochMilli(p1.getLong(2)!!))
			}
			else -> {
				p1 as SqlCursor
				(holder.adapters.secondAdapter as TextColumnAdapter).decode(p1.getString(0)!!) as ParcelableUuid2
			}
		}
	}

}
