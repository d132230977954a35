/*
 * Holds one result row listing a board: identity, thumbnail, name, creation time, welcome-board
 * flags, sync bookkeeping and deletion state, then a note count and fields describing one note.
 */
package app.notes2

import app.geo.ItemId
import app.note.BoardModel
import app.note.DeletionState
import app.note.SyncState
import app.content.ParcelableUuid2
import app.geo.ResourceId
import app.geo.NoteId
import java.time.Instant

/**
 * Every note field is nullable while noteCount is not. As a data class, two rows with equal fields
 * compare equal.
 */
data class SelectAllBoards (
  val uuid: ItemId,
  val thumbnailUuid: ParcelableUuid2,
  val name: String,
  val creationDate: Instant,
  val isUneditedWelcomeBoard: Boolean,
  val welcomeBoardID: String?,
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
  val noteCount: Long,
  val ignored: NoteId?,
  val noteUuid: NoteId?,
  val noteContentImageUuid: ResourceId?,
  val noteRotation: Float?,
  val noteWidth: Float?,
  val noteHeight: Float?
)
