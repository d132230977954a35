/*
 * Hooks the presenter's selected boards into a StateRestorationScope. Mode 0 installs a save
 * lambda and a mode-1 restorer, and mode 1 applies what was saved.
 */
package app.library

import app.geo.ItemId
import app.scope.StateRestorationScope
import com.quaranix.postit.persistence.settings.updateNoAwait

/**
 * Sets up the state restoration of the selected boards and restores them.
 */
internal class StateRestorer : (Any?) -> Unit {
    // 0 configures the restoration scope, 1 restores the saved state.
    @JvmField val mode: Int
    @JvmField val owner: BoardOperations
    @JvmField val host: LibraryPresenter

    /**
     * Argument order alone picks the mode: (owner, host) builds the restorer and (host, owner) the
     * configurer.
     */
    constructor(owner: BoardOperations, host: LibraryPresenter) {
        mode = 1
        this.owner = owner
        this.host = host
    }

    constructor(host: LibraryPresenter, owner: BoardOperations) {
        mode = 0
        this.host = host
        this.owner = owner
    }

    override fun invoke(state: Any?) {
        when (mode) {
            0 -> {
                state as StateRestorationScope
                state.save = { SelectedBoardsState(host.selectedBoards.toSet()) }
                state.restore = StateRestorer(owner, host)
            }
            else -> {
                // With no saved state, a settings update is queued without awaiting it; otherwise
                // only ItemId entries are re-added.
                state as SelectedBoardsState?
                if (state == null) {
                    owner.settingsRepository.updateNoAwait(SettingsUpdater(1, owner))
                } else {
                    host.selectedBoards.addAll(state.selectedBoards.filterIsInstance<ItemId>())
                }
            }
        }
    }
}
