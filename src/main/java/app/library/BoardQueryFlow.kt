/*
 * Streams search results. An exclusion set of board ids is built once from boardMap entries
 * selected using the query's filtered tokens. Each list from the note repository's boardsFlow then
 * has those ids dropped and keeps boards whose name or any tag contains the whole query, ignoring
 * case.
 */
package app.library

import app.board.layout.ValueMapper
import app.sync.NoteRepository
import kotlinx.coroutines.flow.FlowCollector

internal class BoardQueryFlow(
    val viewModel: LibraryPresenter,
    val boardMap: Map<String?, Board>,
    val repository: BoardOperations
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun collect(collector: FlowCollector<Any?>, queryString: String) {
        val tokens = queryString.splitToSequence(' ')
        val positiveTokens = tokens.filter(ValueMapper(12) as (String) -> Boolean).toList()
        val boardEntries = boardMap.entries.asSequence()
        val mappedEntries = boardEntries.filter(TagFilter(0, positiveTokens) as (Map.Entry<String?, Board>) -> Boolean)
        val boardIds = mappedEntries.map(ValueMapper(13) as (Map.Entry<String?, Board>) -> Any?).toSet()
        val boardListFlow = (repository.boardRepository as NoteRepository).boardsFlow
        // Suspends until boardsFlow completes. An empty query matches every board that is not
        // excluded, because contains("") is true.
        boardListFlow.collect { boardList ->
            val filteredBoards = boardList
                .filter { it.id !in boardIds }
                .filter { board ->
                    board.details.name.contains(queryString, ignoreCase = true) ||
                    board.details.tags.any { it.tag.contains(queryString, ignoreCase = true) }
                }
            collector.emit(filteredBoards)
        }
    }
}
