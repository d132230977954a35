package app.notes2

/**
 * Row of a one-column text query (QueryCallbackMapper kinds 1 and 8): the text may be null.
 */
data class NoteView(
    val value: String?,
)
