/*
 * A snapshot of export progress copied from a Progress value; two snapshots are equal when both
 * done and total match.
 */
package app.trello.export

import app.trello.export2.Progress

/** Indicates progress [done] vs. total [total]. */
internal class ExportingState(state: Progress) : ExportState() {
    val done: Int = state.done
    val total: Int = state.total

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExportingState) return false

        if (done != other.done) return false
        if (total != other.total) return false

        return true
    }

    override fun hashCode(): Int {
        // A 31-multiplier hash: for done 2 and total 5 it gives 31 * 2 + 5 = 67.
        var result = done
        result = 31 * result + total
        return result
    }

    override fun toString(): String {
        return "Exporting(done=$done, total=$total)"
    }
}
