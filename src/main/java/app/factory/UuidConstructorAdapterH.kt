/*
 * Function object wrapping a UUID in a ClientId, with the return type inferred.
 */
package app.factory

import app.geo.ClientId
import java.util.UUID

object UuidConstructorAdapterH : (UUID) -> ClientId {
  override fun invoke(p1: UUID) =
    ClientId(p1)
}
