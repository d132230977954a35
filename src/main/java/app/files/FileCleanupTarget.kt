package app.files

/** Removes the stored files that nothing refers to anymore. */
interface FileCleanupTarget {
    /** The number of files removed. */
    suspend fun cleanup(): Int
}
