/*
 * Adapts a UUID into a FolderId, usable wherever a function is expected.
 */
package app.factory

import app.geo.FolderId
import java.util.UUID

object BoardIdFactory : (UUID) -> FolderId {
    override fun invoke(uuid: UUID) = FolderId(uuid)
}
