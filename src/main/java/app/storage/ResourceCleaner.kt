package app.storage

/** What the queue asks for a sync through after a task that is ready for one has run. */
fun interface ResourceCleaner {
    fun requestSync()
}
