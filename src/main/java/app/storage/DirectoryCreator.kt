/*
 * Builds suspend blocks that resolve the app's storage directories. Boards and notes go under
 * filesDir, and captures and cached notes go under cacheDir.
 */
package app.storage

import app.grid.GridHolder
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Each block waits for its root directory and creates the subdirectory inside it.

internal fun GridHolder.boardsDirectory(): suspend CoroutineScope.() -> File = {
    File(filesDir.await(), "boards").also { it.mkdirs() }
}

internal fun GridHolder.capturesDirectory(): suspend CoroutineScope.() -> File = {
    File(cacheDir.await(), "captures").also { it.mkdirs() }
}

internal fun GridHolder.notesDirectory(): suspend CoroutineScope.() -> File = {
    File(filesDir.await(), "notes").also { it.mkdirs() }
}

/**
 * Uses the same "notes" name as notesDirectory, but under the cache root instead of the files
 * root.
 */
internal fun GridHolder.cachedNotesDirectory(): suspend CoroutineScope.() -> File = {
    File(cacheDir.await(), "notes").also { it.mkdirs() }
}
