package app.board.layout

/** The state of a group combined with its notes. */
data class StateWithNotes(
    val state: GroupState, val notes: List<ElementState> = emptyList()
)
