/*
 * Holds an immutable summary of one board, from identity and name through content flags to sync
 * bookkeeping; the one derived property reads only welcomeBoardID.
 */
package app.note

import app.content.ParcelableUuid2
import app.geo.ItemId
import java.time.Instant

data class Board constructor(
    val uuid: ItemId,
    val thumbnailUuid: ParcelableUuid2,
    val name: String,
    val creationDate: Instant,
    val isEmpty: Boolean,

    /**
     * Summary for boards of size 1
     */
    val singleNote: SingleNote?,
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
    val hasLocalModifications: Boolean
) {
    /**
     * Three-valued: null without a welcome ID, else whether the ID starts with the fixed prefix.
     */
    val isStartStopContinueBoard: Boolean?
        get() = welcomeBoardID?.startsWith("qr-startstopcontinue")

}
