/*
 * Creates one Trello list for a note group on the given board and returns the API result
 * unchanged.
 */
package app.trello.export2

import app.notes2.GroupLayout
import com.quaranix.postit.R
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.export.trello.TrelloExportService

internal class ListCreator(
    private val index: Int,
    private val trelloExportService: TrelloExportService,
    private val listSource: GroupLayout,
    private val token: String,
    private val boardId: String
) {
    suspend fun create(trelloApi: TrelloApi): TrelloApi.Result<TrelloApi.TrelloList, Nothing> {
        val groupName = listSource.name
        // An unnamed group, whose name is null, gets a localized fallback name.
        val name = groupName
            ?: trelloExportService.getString(R.string.export_trelloUnnamedGroup_label)
        // The list position is one-based and sent as a string, so index 0 becomes "1".
        val index = (index + 1).toString()
        return trelloApi.createList(
            token,
            boardId,
            name,
            index
        )
    }
}
