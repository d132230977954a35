package app.sync

import app.board.layout.GroupBoard
import app.geo.ItemId
import kotlinx.coroutines.flow.Flow

/** Cloud synchronization of boards, as the library, the note editor and the board screen use it. */
interface BoardSynchronizerRepository {

    /** The sync state of the given board, updated as it changes. */
    fun getSyncState(board: GroupBoard?): Flow<BoardSyncState>

    /** Whether the given board can be synchronized now. */
    fun canSync(board: GroupBoard?): Flow<Boolean>

    /** Synchronizes the board with the given id; without one, every board of the signed-in user. */
    suspend fun synchronize(boardUuid: ItemId? = null)

    /** Asks for a synchronization of the given boards; without any, of every board. */
    suspend fun requestSync(boards: Set<ItemId> = emptySet())

    /** Syncs the boards that wait for it (a board never synced is synced from scratch). */
    suspend fun syncBoards(boards: Set<ItemId>)
}
