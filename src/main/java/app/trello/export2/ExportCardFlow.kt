/*
 * Exports one note as a Trello card, emitting Unit to the collector after each of its two steps.
 */
package app.trello.export2

import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import app.notes2.SelectNotesForTrelloExport
import kotlinx.coroutines.flow.FlowCollector

suspend fun ExportCardFlow(
    emitter: FlowCollector<Any?>,
    exportService: TrelloExportService,
    options: SelectNotesForTrelloExport,
    token: String,
    listId: String
) {
    val card: TrelloApi.Card = exportService.runExclusive { createTrelloCard(it, options, token, listId) }
    emitter.emit(Unit)
    // The upload needs the card returned by the first step, so card creation must finish first.
    exportService.runExclusive { uploadCardAttachment(it, token, card, exportService, options) }
    emitter.emit(Unit)
}
