/*
 * ImportResult case with the item id plus rename and id-remapping flags.
 */
package importresult

import com.quaranix.postit.common.importer.ImportResult
import app.geo.ItemId

data class Success(
  override val uuid: ItemId,
  val wasRenamed: Boolean,
  val wasUuidsRemapped: Boolean,
) : ImportResult()
