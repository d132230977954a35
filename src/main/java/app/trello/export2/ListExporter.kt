package app.trello.export2

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.notes2.GroupLayout
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.flattenMerge

/**
 * ListExporter creates the Trello list for the group [listSource] and then exports the notes of
 * that group as cards into the new list.
 *
 * @param index The ordinal number of the list on the board.
 * @param trelloExportService Export service with database and Trello api.
 * @param listSource Source group whose notes are exported as Trello cards.
 */
internal class ListExporter(
    private val index: Int,
    private val trelloExportService: TrelloExportService,
    private val listSource: GroupLayout,
    private val token: String,
    private val boardId: String
) {
    suspend fun export(
        producerScope: ProducerScope<Any?>
    ) {
        val creator = ListCreator(index, trelloExportService, listSource, token, boardId)
        // The list must exist before any card, since cards need its id.
        val value = trelloExportService.runExclusive { trelloApi ->
            creator.create(trelloApi)
        }
        // Counts the created list as this group's single progress step.
        producerScope.send(Unit)
        val groupUuid = listSource.uuid
        val listId = value.id
        val appDb = trelloExportService.database
        val db = appDb.noteDao
        // notes of the group, turned into card exports whose steps are merged into one flow
        val notesFlow = db.selectNotesForTrelloExport(groupUuid).asFlow().mapToList(Dispatchers.IO)
        val groupNotesFlow = flow { notesFlow.first().forEach { emit(it) } }
        // flattenMerge collects card flows concurrently, so steps from different notes can
        // interleave.
        val cardsFlow = groupNotesFlow.map { note ->
            flow<Any?> { ExportCardFlow(this, trelloExportService, note, token, listId) }
        }.flattenMerge()
        // Mode 0 forwards every value into the channel without null substitution.
        cardsFlow.collect(FlowEmitter(producerScope, 0))
    }
}
