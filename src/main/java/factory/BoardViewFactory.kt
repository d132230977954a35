package factory

import app.board.layout.GroupBoard
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.board.BoardView
import kotlinx.coroutines.CoroutineScope

/** Makes the board fragment's BoardView; the rest of the view's arguments come from the components. */
interface BoardViewFactory {
    fun create(board: GroupBoard, scope: CoroutineScope, fragment: BoardFragment, editable: Boolean): BoardView
}
