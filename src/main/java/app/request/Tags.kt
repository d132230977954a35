package app.request

/**
 * Stores optional tags associated with requests.
 */
data class Tags(
    val tags: Map<*, *>
) {

    companion object {
        /**
         * Shared empty instance; equals any Tags wrapping an empty map.
         */
        val EMPTY = Tags(emptyMap<Any?, Any?>())
    }
}
