/*
 * Wraps an InvalidArchive result as a BoardSource that reports the result's uuid as its board.
 * Equality, hash code and string form all use that uuid alone, so two wrappers with the same uuid
 * compare equal.
 */
package app.library

import app.geo.ItemId
import importresult.InvalidArchive

class InvalidArchiveResult(result: InvalidArchive) : BoardSource() {
    val uuid: ItemId = result.uuid

    override fun getBoard(): ItemId = uuid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InvalidArchiveResult) return false
        if (uuid != other.uuid) return false
        return true
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    override fun toString(): String {
        return "InvalidArchive(uuid=" + uuid + ")"
    }
}
