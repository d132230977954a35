/*
 * Holds the settings, the board repository and an optional welcome-board importer, and starts
 * WelcomeImportJob at construction. The job completes with the first value the board repository
 * emits.
 */
package app.sync

import com.quaranix.postit.persistence.settings.SettingsRepository
import app.content.EmojiInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.Optional
import javax.inject.Provider
import app.archive.importer.BoardImporter

class WelcomeBoardInitializer(
    scope: CoroutineScope,
    val settings: SettingsRepository,
    val boardRepository: BoardRepository,
    val welcomeBoardImporter: Optional<Provider<BoardImporter>>,
) : EmojiInitializer {
    /**
     * The constructor properties are assigned before this initializer runs, so the job can read
     * them from this.
     */
    val job: Deferred<Any?> = scope.async(block = WelcomeImportJob(this))
}
