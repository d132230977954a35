/*
 * Function object that builds a TagId by wrapping the given UUID.
 */
package app.factory

import app.geo.TagId
import java.util.UUID

object UuidConstructorAdapterG : (UUID) -> TagId {
  override fun invoke(p1: UUID): TagId =
    TagId(p1)
}
