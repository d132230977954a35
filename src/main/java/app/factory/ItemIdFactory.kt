/*
 * Adapts a UUID into a TagId, usable wherever a function is expected.
 */
package app.factory

import app.geo.TagId
import java.util.UUID

object ItemIdFactory : (UUID) -> TagId {
    override fun invoke(uuid: UUID) = TagId(uuid)
}
