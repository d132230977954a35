/*
 * Extension functions on CaptureWriter that build observed queries, one for a single board id
 * mapped by BoardCursorMapper and one for an id collection mapped by NoteRowMapper2.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.geo.ItemId

// CaptureWriter.observeBoard/observeBoards: wait on the ObservedQuery bag (BoardCursorMapper,
// NoteRowMapper2).
fun CaptureWriter.observeBoard(boardUuid: ItemId): Query<*> {
  val rowFactory = EntityFactory(1)
  return ObservedQuery(this, boardUuid, BoardCursorMapper(rowFactory, 5, this))
}

fun CaptureWriter.observeBoards(boardUuid: Collection<ItemId>): ObservedQuery =
  ObservedQuery(this, boardUuid, NoteRowMapper2(this, 2))
