package app.notes2

import app.geo.NoteId
import app.cash.sqldelight.db.SqlCursor

/**
 * Maps one cursor row to a NoteId; variant is not read.
 */
internal class ContentImageMapper(
  private val database: GroupDao,
  private val variant: Int,
) : (SqlCursor) -> NoteId? {
  override fun invoke(cursor: SqlCursor): NoteId? {
    // Decodes column 0 from its stored string form.
    return cursor.getString(0)?.let { NoteId(it) }
  }
}
