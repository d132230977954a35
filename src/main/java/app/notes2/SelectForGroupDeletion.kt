package app.notes2

import app.geo.FolderId
import app.geo.SyncId

/**
 * Result row like SelectForDeletion's, without the group uuid.
 */
internal data class SelectForGroupDeletion(
  val uuid: SyncId,
  val captureUuid: FolderId?,
  val engineUuid: String?,
)
