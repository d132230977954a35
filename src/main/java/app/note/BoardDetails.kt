/*
 * Holds the fuller view of one board, with its capture IDs, groups, last typeface and note colour
 * beside sync fields; its derived property repeats Board's prefix check.
 */
package app.note

import app.content.FontChoice
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

data class BoardDetails(
    val uuid:                     ItemId,
    val name:                     String,
    val thumbnailUuid:            ParcelableUuid2,
    val creationDate:             Instant,
    val digitalNoteColor:         Int?,

    val captureUuids: Set<FolderId>,
    val groups: List<Group>,
    val isUneditedWelcomeBoard: Boolean,
    val welcomeBoardID: String?,
    val lastUsedTypeface: FontChoice?,
    val syncedHash: String?,
    val hasLocalModifications: Boolean,
    val syncState: SyncState,
    val changeTimestamp: Instant?
) {
    /**
     * Null when welcomeBoardID is null, else true only for IDs with the fixed prefix.
     */
    val isStartStopContinueBoard: Boolean?
        get() = welcomeBoardID?.startsWith("qr-startstopcontinue")

}
