/*
 * Pairs a name with an id, and equality and hash use both, so the same id with different names
 * gives unequal items.
 */
package app.noteeditor

class NoteListItem(
    val itemName: CharSequence,
    val itemId: String
) {
    override fun toString(): String {
        return "Item(id=$itemId, name=$itemName)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteListItem) return false
        if (itemId != other.itemId) return false
        // CharSequence equality depends on the runtime class, so a String never equals a builder
        // with the same text.
        if (itemName != other.itemName) return false
        return true
    }

    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + itemName.hashCode()
        return result
    }
}
