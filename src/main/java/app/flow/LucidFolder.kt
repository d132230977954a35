/*
 * Represents the single Post-it documents folder of a linked Lucid account; only userEmail varies,
 * so equality, hashing and printing differ only through it.
 */
package app.flow

data class LucidFolder(
    val userEmail: String,
) : Comparable<LucidFolder> {
    override fun compareTo(other: LucidFolder): Int {
        return compareValues("Documents/Post-it®", "Documents/Post-it®")
    }

    override fun hashCode(): Int {
        return (0L.hashCode() * 31 - 1364978707) * 31 + userEmail.hashCode()
    }

    override fun toString(): String {
        return "LucidFolder(id=0, name=Documents/Post-it®, userEmail=$userEmail)"
    }
}
