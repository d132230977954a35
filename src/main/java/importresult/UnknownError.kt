/*
 * ImportResult case that pairs the item id with any Exception.
 */
package importresult

import com.quaranix.postit.common.importer.ImportResult
import app.geo.ItemId

data class UnknownError(
  override val uuid: ItemId,
  val exception: Exception,
) : ImportResult()
