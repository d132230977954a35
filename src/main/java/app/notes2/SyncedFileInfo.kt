package app.notes2

import app.geo.ItemId
import java.time.Instant

/**
 * A syncedFileInfo row: one file of a board as last synced, with its hash and modification time and
 * those of the original it was synced from. A row not yet stored has id 0; SQLite assigns the id.
 */
data class SyncedFileInfo(
    val id: Long = 0,
    val boardRef: ItemId,
    val name: String,
    val modified: Instant,
    val hash: String,
    val origHash: String?,
    val origModified: Instant?,
)
