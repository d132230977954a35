package app.tormera

import app.geo.ItemId
import kotlinx.coroutines.flow.StateFlow

/**
 * Cloud board sync ([TormeRaManager]): enqueues board sync work and reports sync errors.
 */
interface TormeRaService {
    /** The latest sync error (offline, session expired...), null when there is none. */
    val syncState: StateFlow<Any?>

    suspend fun cancelAllSyncWork(cancellingAll: Boolean)

    suspend fun syncBoards(boards: Set<ItemId>)

    suspend fun resolveConflicts(boards: Set<ItemId>)

    suspend fun handleAuthState(manualSync: Boolean)
}
