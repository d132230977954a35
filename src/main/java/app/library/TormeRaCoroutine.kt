/*
 * Syncs one board, only when the current account has an identity.
 */
package app.library

import app.geo.ItemId

internal suspend fun LibraryPresenter.syncBoard(
    boardUuid: ItemId
) {
    if (accountsRepository.awaitCurrent().identity != null) {
        boardSynchronizerRepository.syncBoards(setOf(boardUuid))
    }
}
