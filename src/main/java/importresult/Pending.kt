/*
 * ImportResult case with the item id, a nullable name, progress and start time.
 */
package importresult

import com.quaranix.postit.common.importer.ImportResult
import app.geo.ItemId
import java.time.Instant

data class Pending(
  override val uuid: ItemId,
  val name: String?,
  val progress: Float,
  val startTime: Instant,
) : ImportResult()
