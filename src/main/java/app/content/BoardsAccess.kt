/*
 * Holds a non-empty set of board ids as a parcelable result that never counts as an update.
 */
package app.content

import kotlinx.parcelize.Parcelize

@Parcelize
data class BoardsAccess(val uuids: Set<ParcelableUuid2>) : ParcelableUpdateResult() {
    override fun isUpdated(): Boolean =
        false

    init {
        require(uuids.isNotEmpty())
    }

    override fun toString(): String = "Boards(uuids=$uuids)"
}
