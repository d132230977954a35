/*
 * Reloads a board fragment when a collected value goes from set to unset: case 0 reacts to
 * non-null becoming null, and any other case reacts to true becoming false. valueRef carries the
 * previous emission between calls, so true followed by false triggers loadBoard, while false
 * followed by false does not.
 */
package app.board4

import com.quaranix.postit.feature.board.BoardFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class BoardFlowCollector(
    private val valueRef: Ref.ObjectRef<Any?>,
    private val fragment: BoardFragment,
    private val caseId: Int
) : FlowCollector<Any?> {

    override suspend fun emit(input: Any?) {

        when (caseId) {
            0 -> {
                if (valueRef.element != null && input == null) {
                    fragment.loadBoard()
                }

                valueRef.element = input
            }
            else -> {
                val visible = input as Boolean

                if (valueRef.element == true && visible == false) {
                    fragment.loadBoard()
                }

                valueRef.element = input
            }
        }
    }
}
