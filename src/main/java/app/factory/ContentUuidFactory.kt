/*
 * Adapts a UUID into a NoteId, usable wherever a function is expected.
 */
package app.factory

import app.geo.NoteId
import java.util.UUID

object ContentUuidFactory : (UUID) -> NoteId {
    override fun invoke(uuid: UUID) = NoteId(uuid)
}
