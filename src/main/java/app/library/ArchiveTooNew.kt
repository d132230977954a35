/*
 * Wraps an ArchiveTooNew import result as a BoardSource whose board is the result's uuid;
 * instances are equal exactly when their uuids are equal.
 */
package app.library

import app.geo.ItemId

class ArchiveTooNew(result: importresult.ArchiveTooNew) : BoardSource() {
    private val uuid: ItemId = result.uuid

    override fun getBoard(): ItemId = uuid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArchiveTooNew) return false

        if (uuid != other.uuid) return false

        return true
    }

    override fun hashCode(): Int = uuid.raw.hashCode()

    override fun toString(): String = "ArchiveTooNew(uuid=$uuid)"
}
