/*
 * Collects a board view-model flow into a BoardFlowCollector, with boardInfo for index 0 and
 * isSelecting otherwise. Each collector gets a fresh reference that starts at null, and collect
 * suspends until the flow ends.
 */
package app.board4

import com.quaranix.postit.feature.board.BoardFragment
import kotlin.jvm.internal.Ref

internal suspend fun observeBoardFlows(fragment: BoardFragment, caseIndex: Int) {
    when(caseIndex) {
        0 -> {
            // Board info flow collector
            val ref = Ref.ObjectRef<Any?>()
            ref.element = null
            fragment.boardViewModel.boardInfo.collect(BoardFlowCollector(ref, fragment, 0))

        }
        else -> {
            val ref = Ref.ObjectRef<Any?>()
            ref.element = null
            fragment.boardViewModel.isSelecting.collect(BoardFlowCollector(ref, fragment, 1))
        }
    }
}
