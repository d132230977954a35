package app.library

import boards.BoardRepository
import collecting.CollectLambda
import com.quaranix.postit.feature.library.LibraryFragment
import combine.CombinedFlow
import flows.MappedFlow
import keys.KeySelector
import app.board.layout.ValueMapper
import wrappers.WrappedMapper

// Asks the repository for a board and opens it in the library screen.
internal suspend fun LibraryPresenter.openLatestBoard() {
    // Both casts assume the concrete interactor and repository types; any other implementation
    // throws.
    val boardId = ((interactor as LibraryInteractorImpl).boardRepository as BoardRepository).latestBoardId()
    (screen() as LibraryFragment).openBoard(boardId)
}

// Builds the library state from the selection and display flows and collects it.
internal suspend fun LibraryPresenter.observeLibrary() {
    val selection = selectionState
    // Selection keys are derived first so that board loading reacts to selection changes.
    val selectionKeys = xp.o_2(WrappedMapper(1, ValueMapper(15)), selection, null)
    val boards = xp.g1_2.x(xp.g1_2.l(MappedFlow(8, selectionKeys)), BoardsTransform(0, this, null))
    val display = displayState
    // Boards and display state are combined so each emission carries both.
    val combined = xp.g1_2.l(CombinedFlow(boards, display, StateCombiner(3, null, 0)))
    val keyed = xp.o_2(KeySelector(29), combined, null)
    val collector = StateCollector(this, 0)
    // Collection suspends here until the collecting scope is cancelled.
    yp.b_2.b(CollectLambda(keyed, collector, null, 11))
}
