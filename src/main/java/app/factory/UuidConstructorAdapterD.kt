/*
 * Function object that builds a FolderId by wrapping the given UUID.
 */
package app.factory

import app.geo.FolderId
import java.util.UUID

object UuidConstructorAdapterD : (UUID) -> FolderId {
  override fun invoke(p1: UUID): FolderId =
    FolderId(p1)
}
