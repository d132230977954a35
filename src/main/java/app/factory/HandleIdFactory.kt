/*
 * Adapts a UUID into a ResourceId, usable wherever a function is expected.
 */
package app.factory

import app.geo.ResourceId
import java.util.UUID

object HandleIdFactory : (UUID) -> ResourceId {
    override fun invoke(uuid: UUID) = ResourceId(uuid)
}
