package app.board.layout

/** Read-only view of a group's notes, in z-order. */
class NoteList(val items: List<OverlayController>) : List<OverlayController> by items
