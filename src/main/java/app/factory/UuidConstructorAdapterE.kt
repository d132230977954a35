/*
 * Function object that builds a NoteId by wrapping the given UUID.
 */
package app.factory

import app.geo.NoteId
import java.util.UUID

object UuidConstructorAdapterE : (UUID) -> NoteId {
  override fun invoke(p1: UUID): NoteId =
    NoteId(p1)
}
