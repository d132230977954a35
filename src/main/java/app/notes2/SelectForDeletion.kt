package app.notes2

import app.content.ParcelableUuid
import app.geo.FolderId
import app.geo.SyncId

/**
 * Uuids a note deletion needs.
 */
internal data class SelectForDeletion(
  val uuid: SyncId,
  val groupUuid: ParcelableUuid,
  val captureUuid: FolderId?,
  val engineUuid: String?,
)
