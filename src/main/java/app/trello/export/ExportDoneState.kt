/*
 * The final export state, holding the ids of the Trello boards that were created. Equality and the
 * hash depend only on that set, so two done states with the same ids are equal.
 */
package app.trello.export

/** Export has completed successfully. */
internal class ExportDoneState(val trelloBoardIds: Set<TrelloBoardId>) : ExportState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExportDoneState) return false

        if (trelloBoardIds != other.trelloBoardIds) return false

        return true
    }

    override fun hashCode(): Int {
        return trelloBoardIds.hashCode()
    }

    override fun toString(): String {
        return "Done(trelloBoardIds=$trelloBoardIds)"
    }
}
