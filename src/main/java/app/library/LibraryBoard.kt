/*
 * Holds one board's display data for the library list and lets list diffing tell item identity
 * apart from content changes.
 */
package app.library

import app.content.ParcelableUuid2
import app.geo.ItemId
import app.note.DeletionState
import app.note.SingleNote
import app.note.SyncState
import com.melsanor.apputils.recyclerview.DiffableItem
import java.time.Instant

/**
 * The information required to display a board in the library.
 */
data class LibraryBoard(
        val uuid: ItemId,
        val thumbnail: ParcelableUuid2?,
        val importProgress: Float,
        val creationDate: Instant,
        val name: String,
        val isEmpty: Boolean,
        val hasFacilitatorSession: Boolean,
        val singleNote: SingleNote?,
        val isSelected: Boolean,
        val isUneditedWelcomeBoard: Boolean,
        val syncState: SyncState,
        val syncError: DeletionState?,
        val isDeleted: Boolean,

        ) : DiffableItem<LibraryBoard> {

    /**
     * Boards are the same item when their uuid matches, even if other fields differ.
     */
    override fun isSameItem(other: LibraryBoard): Boolean {
        return other is LibraryBoard && uuid == other.uuid
    }

    /**
     * Data-class equality compares every constructor field, so a change to any of them, even
     * isSelected, counts as a content change.
     */
    override fun hasSameContents(other: LibraryBoard): Boolean = this == other
}
