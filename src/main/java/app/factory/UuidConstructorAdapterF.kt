/*
 * Function object that builds a ResourceId by wrapping the given UUID.
 */
package app.factory

import app.geo.ResourceId
import java.util.UUID

object UuidConstructorAdapterF : (UUID) -> ResourceId {
  override fun invoke(p1: UUID): ResourceId =
    ResourceId(p1)
}
