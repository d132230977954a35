package app.trello.export2

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import flows.LambdaFlow
import app.library.WrappedFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.flattenMerge
import pipeline.NoteListStep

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
    private val listSource: BoardGroup,
    private val boardId: String,
    private val trelloListId: String
) {
    suspend fun export(
        producerScope: ProducerScope<Any?>
    ) {
        val creator = ListCreator(index, trelloExportService, listSource, boardId, trelloListId)
        val exportService = trelloExportService
        // The list must exist before any card, since cards need its id.
        val value = TrelloExportService.runExclusive(exportService) { trelloApi ->
            creator.create(trelloApi)
        }
        // Counts the created list as this group's single progress step.
        producerScope.send(Unit)
        val groupUuid = listSource.uuid
        val listId = value.id
        val appDb = trelloExportService.database
        val db = appDb.cornerStore
        // notes of the group, turned into card exports whose steps are merged into one flow
        val notesFlow = db.combinedNotesForGroup(groupUuid).asFlow().mapToList(Dispatchers.IO)
        val groupNotesFlow = WrappedFlow(
            LambdaFlow(WrappedFlow(notesFlow, 17), NoteListStep(2, null, 1)),
            18
        )
        val cardExporter =
            BoardSelectionListener(trelloExportService, boardId, listId, null, 1)
        // flattenMerge collects card flows concurrently, so steps from different notes can
        // interleave.
        val cardsFlow = LambdaFlow(groupNotesFlow, 10, cardExporter).flattenMerge()
        // Mode 0 forwards every value into the channel without null substitution.
        cardsFlow.collect(FlowEmitter(producerScope, 0))
    }
}
