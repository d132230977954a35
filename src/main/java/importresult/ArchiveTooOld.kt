/*
 * ImportResult case that carries only the item id.
 */
package importresult

import com.quaranix.postit.common.importer.ImportResult
import app.geo.ItemId

data class ArchiveTooOld(
  override val uuid: ItemId,
) : ImportResult()
