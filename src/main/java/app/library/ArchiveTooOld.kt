package app.library

import app.geo.ItemId

class ArchiveTooOld(result: importresult.ArchiveTooOld) : BoardSource() {
    override val board: ItemId = result.uuid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArchiveTooOld) return false

        // Equality uses only the board id, matching hashCode, which hashes the id's value.
        if (board != other.board) return false

        return true
    }

    override fun hashCode(): Int = board.value.hashCode()

    override fun toString(): String = "ArchiveTooOld(uuid=$board)"
}
