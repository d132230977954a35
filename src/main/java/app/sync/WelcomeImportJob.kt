/*
 * Launches settings initialization as a child coroutine and then waits for the current settings.
 * It imports the welcome boards only when they were never added and an importer is bound, and
 * afterwards marks them as added. It then suspends until the board repository emits, and that
 * first value becomes the result of the initializer's job.
 */
package app.sync

import app.content.ErrorReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.archive.importer.BoardImporter

class WelcomeImportJob(private val initializer: WelcomeBoardInitializer) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val settingsRepository = initializer.settings
        val importer = initializer.welcomeBoardImporter
        // This child is not awaited, so awaitCurrent below may run while initialization is still
        // in progress.
        scope.launch(block = CoroutineBlock(0, initializer))
        val settings = settingsRepository.awaitCurrent()
        if (!settings.hasAddedWelcomeBoards && importer.isPresent) {
            try {
                try {
                    val boardsIn = importer.get().get() as BoardImporter
                    boardsIn.importWelcomeBoards(true)
                } catch (e: Exception) {
                    // The error is logged and swallowed, so the job still goes on to return the
                    // boards.
                    ErrorReporter.logThrowable(e)
                }
            } finally {
                // Marked even when the import failed, so it is not retried on every start.
                settingsRepository.update { it.copy(hasAddedWelcomeBoards = true) }
            }
        }
        return initializer.boardRepository.boards.first()
    }
}
