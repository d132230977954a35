/*
 * Deletes a Trello board by name and id through the TrelloApi the caller passes in.
 */
package app.trello.export2

import com.quaranix.postit.feature.trello.api.TrelloApi

class BoardDeleter(
    private val boardName: String,
    private val boardId: String
) {
    suspend fun delete(trelloApi: TrelloApi) = trelloApi.deleteBoard(
        boardName, boardId
    )
}
