package app.library

/**
 * Tells whether every tag in [tags] is matched by one of the tags held in an entry's value.
 */
@Suppress("ForbiddenNumbers", "UNCHECKED_CAST")
class TagFilter(
    @JvmField val n: Int,
    @JvmField val tags: List<String>,
) : (Map.Entry<*, *>) -> Boolean {

    override fun invoke(p1: Map.Entry<*, *>): Boolean {
        val noteTags: Collection<String> = when (n) {
            // Mode 0 expects a List value and any other mode a Set. A mismatch throws
            // ClassCastException.
            0 -> p1.value as List<String>
            else -> p1.value as Set<String>
        }
        // An empty tags list matches every entry. An empty note tag collection matches only an
        // empty tags list.
        return tags.all { tag ->
            noteTags.any { it.startsWith(tag, true) }
        }
    }
}
