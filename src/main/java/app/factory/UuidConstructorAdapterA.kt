/*
 * Function object that builds a ClientId by wrapping the given UUID.
 */
package app.factory

import app.geo.ClientId
import java.util.UUID

object UuidConstructorAdapterA : (UUID) -> ClientId {
  override fun invoke(p1: UUID): ClientId =
    ClientId(p1)
}
