package app.core

import app.board.layout.NoteGroup
import app.board.layout.OverlayController

/** A note dragged over the board and the group it was dropped into. */
class DragTarget(val group: NoteGroup, val overlay: OverlayController)
