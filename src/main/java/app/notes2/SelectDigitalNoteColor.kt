package app.notes2

/** Board.sq:selectDigitalNoteColor's row: the board's colour for digital notes, NULL when none is set. */
data class SelectDigitalNoteColor(val digitalNoteColor: Int?)
