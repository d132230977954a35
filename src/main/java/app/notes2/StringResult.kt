package app.notes2

/** A one-column row whose column may be NULL (a board's lastUsedTypefaceId or syncedHash, say). */
data class StringResult(val value: String?)
