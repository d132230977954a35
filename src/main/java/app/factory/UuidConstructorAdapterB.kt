/*
 * Function object that builds an ItemId by wrapping the given UUID.
 */
package app.factory

import app.geo.ItemId
import java.util.UUID

object UuidConstructorAdapterB : (UUID) -> ItemId {
  override fun invoke(p1: UUID): ItemId =
    ItemId(p1)
}
