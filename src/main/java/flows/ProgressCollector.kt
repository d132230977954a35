package flows

import app.trello.export2.BoardProgress
import kotlinx.coroutines.flow.FlowCollector

/**
 * Counts the steps of a board's Trello export and hands on the board's progress after each one,
 * starting from [initial] (kind 6: one step a created list, card or attachment).
 */
class ProgressCollector(
    private val target: FlowCollector<BoardProgress>,
    private val kind: Int,
    private val initial: BoardProgress,
) : FlowCollector<Any?> {
    private var done = initial.done

    override suspend fun emit(value: Any?) {
        done++
        target.emit(initial.copy(done = done))
    }
}
