package app.notes2

import app.geo.NoteId
import app.support2.SupportUtils

/**
 * Maps one cursor row to a NoteId; variant is not read.
 */
internal class ContentImageMapper(
  private val database: GroupDao,
  private val variant: Int,
) : (a6.a_2) -> NoteId? {
  override fun invoke(cursor: a6.a_2): NoteId? {
    // Decodes column 0 through the note id adapter.
    return SupportUtils.resolveName(cursor, 0, database.dependencies.noteIdAdapter) as NoteId?
  }
}
