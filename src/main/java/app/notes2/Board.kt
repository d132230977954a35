package app.notes2

import app.content.ParcelableUuid2
import app.geo.ItemId
import app.note.BoardModel
import app.note.DeletionState
import app.note.SyncState
import java.time.Instant

/**
 * A board row; the sync fields track local changes against the last synced state.
 */
data class Board(
  val uuid: ItemId,
  val thumbnailUuid: ParcelableUuid2,
  val name: String,
  val creationDate: Instant,
  val digitalNoteColor: Int?,
  val isUneditedWelcomeBoard: Boolean,
  val welcomeBoardID: String?,
  val showOcr: Boolean,
  val lastUsedTypefaceId: String?,
  val syncState: SyncState,
  val changeTimestamp: Instant?,
  val lastSyncedTimestamp: Instant?,
  val changeHash: String?,
  val parentHash: String?,
  val syncedHash: String?,
  val isDeleted: Boolean,
  val userId: BoardModel?,
  val syncError: DeletionState?,
  val hasLocalModifications: Boolean,
) {
  /** Whether this is a Start-Stop-Continue board (a welcome board of that template); null without a welcome board id. */
  fun isSsc(): Boolean? = welcomeBoardID?.startsWith("qr-startstopcontinue")
}
