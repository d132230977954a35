/*
 * ImportResult case that pairs the item id with a ZipException.
 */
package importresult

import com.quaranix.postit.common.importer.ImportResult
import app.geo.ItemId
import java.util.zip.ZipException

data class CorruptedArchive(
  override val uuid: ItemId,
  val exception: ZipException,
) : ImportResult()
