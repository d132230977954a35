package app.sync

import app.notes2.SelectAllBoards
import kotlinx.coroutines.flow.Flow

/**
 * The board repository as its users see it; NoteRepository implements it.
 */
interface BoardRepository {
    /** The signed-in user's boards, updated on every change. */
    val boards: Flow<List<SelectAllBoards>>
}
