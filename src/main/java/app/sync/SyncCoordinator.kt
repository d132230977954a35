/*
 * Groups the dependencies that sync code needs, exposing all but the database and supplying the
 * board repository lazily.
 */
package app.sync

import androidx.work.WorkManager
import app.geo.FolderId
import app.persistence.Database
import app.storage.BoardStore
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import app.inject.getValue
import dagger.Lazy

class SyncCoordinator(
    private val database: Database,
    val operationsQueue: BoardStore,
    val workManager: WorkManager,
    val settingsRepository: SettingsRepository,
    val accountsRepository: AccountsRepository,
    boardRepository: Lazy<BoardRepository>,
) {

    /**
     * Reads go through the Lazy delegate, so the board repository is not obtained when the
     * coordinator is built.
     */
    val boardRepository: BoardRepository by boardRepository
}
