/*
 * Runs SaveBoardsBlock on the Default dispatcher with the five row lists and the repository, and
 * suspends the caller until it finishes.
 */
package app.sync

import app.capture2.SaveBoardsBlock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveBoardsContinuation(
    private val repository: BoardRepositoryImpl,
) {

    suspend operator fun invoke(
        boards: w5.c_2,
        notes: w5.c_2,
        groups: w5.c_2,
        images: w5.c_2,
        captures: w5.c_2,
    ) = withContext(
        Dispatchers.Default,
        SaveBoardsBlock(
            boards,
            images,
            notes,
            captures,
            groups,
            repository,
        ),
    )
}
