/*
 * Carries the loaded teams as a SyncState. Equality and hash delegate to the list, so two
 * instances match when their targets hold equal elements in the same order.
 */
package app.trello.export

class TeamsLoaded(val targets: List<SortKey>) : SyncState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TeamsLoaded) {
            return false
        }
        if (this.targets != other.targets) {
            return false
        }
        return true
    }
    override fun hashCode(): Int {
        return this.targets.hashCode()
    }
    override fun toString(): String {
        return "Success(targets=" + this.targets + ')'
    }
}
