/*
 * Interaction state for resizing a group from one direction; width and height can be changed in
 * place.
 */
package app.board4

import interaction.InteractionState
import app.board.layout.Direction
import app.board.layout.NoteGroup

data class ResizingGroup(
    val group: NoteGroup,
    val resizeDirection: Direction,
    var width: Float,
    var height: Float
) : InteractionState()
