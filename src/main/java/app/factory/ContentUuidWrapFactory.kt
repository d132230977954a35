/*
 * Wraps a UUID as a NoteId through a plain function object.
 */
package app.factory

import app.geo.NoteId
import java.util.UUID

object ContentUuidWrapFactory : (UUID) -> NoteId {
    override fun invoke(uuid: UUID) = NoteId(uuid)
}
