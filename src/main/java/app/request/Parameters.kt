package app.request

/**
 * Stores optional parameters associated with requests.
 */
data class Parameters(

    val entries: Map<String, Any?>
) : Iterable<Pair<String, Nothing?>> {

    /**
     * Every entry is checked before any pair is returned, so one non-null value makes the whole
     * call throw.
     */
    override fun iterator(): Iterator<Pair<String, Nothing?>> {
        return entries
            .map { (key, value) ->
                // Only entries without a value are expected here.
                if (value != null) throw ClassCastException()
                key to null
            }
            .iterator()
    }

    companion object {
        val EMPTY = Parameters(emptyMap())
    }
}
