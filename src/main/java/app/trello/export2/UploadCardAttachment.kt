package app.trello.export2

import com.quaranix.postit.R
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import app.notes2.SelectNotesForTrelloExport

/**
 * Uploads the card's image as an attachment with the Trello access [token], and the
 * attachment name is the localized label plus ".jpg".
 */
suspend fun uploadCardAttachment(
    api: TrelloApi,
    token: String,
    card: TrelloApi.Card,
    exportService: TrelloExportService,
    options: SelectNotesForTrelloExport
) =
    api.createAttachment(
        token = token,
        cardId = card.id,
        name = "${exportService.getString(R.string.export_trelloAttachmentName_label)}.jpg",
        body = exportService.buildImageBody(
            options
        )
    )
