package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.SyncId

/**
 * Result row holding a uuid, its group uuid, and nullable capture and engine uuids.
 */
internal data class SelectForDeletion(
  val uuid: SyncId,
  val groupUuid: ParcelableUuid2,
  val captureUuid: FolderId?,
  val engineUuid: String?,
)
