/*
 * Creates a Trello board from a note board selected for export. It takes the API from the export
 * service, wraps the given description in a localized string resource, and passes the board name,
 * group name, organization and visibility to createBoard. The Result is returned unchanged.
 */
package app.trello.export2

import com.quaranix.postit.R
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import app.notes2.SelectBoardForTrelloExport

internal class BoardCreator(
    private val trelloExportService: TrelloExportService,
    private val boardName: String,
    private val group: SelectBoardForTrelloExport,
    private val organizationId: String?,
    private val visibility: TrelloApi.BoardVisibility,
    private val description: String
) {
    suspend fun create(): TrelloApi.Result<TrelloApi.Board, TrelloApi.Board.Error> {
        val trelloApi = trelloExportService.trelloApi
        val groupName = group.name
        // This local shadows the constructor's description, so the localized text is what gets
        // sent.
        val description =
            trelloExportService.getString(
                R.string.export_trelloBoardDescription_label,
                description
            )
        return trelloApi.createBoard(
            boardName,
            groupName,
            organizationId,
            visibility,
            description
        )
    }
}
