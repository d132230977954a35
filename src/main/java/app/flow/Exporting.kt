/*
 * Export state for an export in progress, copying done and total from a Progress. Equality and
 * hashing use only these two counts, so states with the same counts compare equal.
 */
package app.flow

import app.export2.ExportState
import boards.Progress

internal class Exporting(state: Progress) : ExportState() {
    val done: Int
    val total: Int

    init {
        this.done = state.done
        this.total = state.total
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Exporting) return false

        if (done != other.done) return false
        if (total != other.total) return false

        return true
    }

    override fun hashCode(): Int {
        var result = done.hashCode()
        // An Int's hash is its value, so done=2 and total=5 give 31*2+5=67.
        result = 31 * result + total.hashCode()
        return result
    }

    override fun toString(): String =
        "Exporting(done=$done, total=$total)"
}
