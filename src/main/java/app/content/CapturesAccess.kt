/*
 * Holds a non-empty set of capture ids as a parcelable result that never counts as an update.
 */
package app.content

import kotlinx.parcelize.Parcelize

@Parcelize
data class CapturesAccess(val uuids: Set<ParcelableUuid2>) : ParcelableUpdateResult() {
    override fun isUpdated(): Boolean =
        false

    init {
        require(uuids.isNotEmpty())
    }

    override fun toString(): String = "Captures(uuids=$uuids)"
}
