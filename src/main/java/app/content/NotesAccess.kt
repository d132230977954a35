/*
 * Holds a non-empty set of note ids with two flags. It counts as an update only when
 * removeUserProvidedText is set, and force has no effect on that.
 */
package app.content

import kotlinx.parcelize.Parcelize

@Parcelize
data class NotesAccess(
    val uuids: Set<ParcelableUuid2>,
    val removeUserProvidedText: Boolean,
    val force: Boolean,
) : ParcelableUpdateResult() {
    override fun isUpdated(): Boolean =
        removeUserProvidedText

    init {
        require(uuids.isNotEmpty())
    }

    override fun toString(): String =
        "Notes(uuids=$uuids, removeUserProvidedText=$removeUserProvidedText, force=$force)"
}
