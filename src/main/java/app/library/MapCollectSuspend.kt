/*
 * Feeds a filter of the presenter's selection state and a board query flow to xp.g1_2.x, then
 * emits the resulting flow into collector.
 */
package app.library

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun MapCollectSuspend(
    collector: FlowCollector<Any?>,
    values: Map<*, *>,
    viewModel: LibraryPresenter,
    repository: BoardOperations,
) {
    val boards = xp.g1_2.x(
        FilterFlowOperator(viewModel.selectionState, 19),
        BoardQueryFlow(null, viewModel, values, repository),
    )
    collector.emitAll(boards)
}
