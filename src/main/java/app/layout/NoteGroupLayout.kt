package app.layout

import app.board.layout.BoardLayout
import app.board.layout.Direction
import app.board.layout.GridBoardLayout
import app.board.layout.GridLayout
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.geo.BoardGridMode

/**
 * The layout engine of one group: places the group's notes for its BoardGridMode (FREE_FORM in
 * BoardLayout, GRID in GridLayout, SNAP_TO_GRID in GridBoardLayout).
 */
abstract class NoteGroupLayout {
    abstract val group: NoteGroup

    /** Moves [note] to its place in the group frame. */
    abstract fun placeNote(note: OverlayController)

    /** Puts [note] (or, when null, a note of [width] x [height] about to come in) at x, y. */
    abstract fun moveNote(note: OverlayController?, x: Float, y: Float, width: Float, height: Float)

    abstract fun removeNote(note: OverlayController)

    /** Takes in the notes of [other] (offLayout) next to this group's notes (onLayout). */
    abstract fun mergeNotes(other: NoteGroup, onLayout: List<OverlayController>, offLayout: List<OverlayController>)

    abstract fun adjustRotation(angle: Float): Float

    abstract fun setNoteAngle(note: OverlayController, angle: Float)

    /** Renumbers the notes' slots from the stored state. */
    abstract fun reloadNotes()

    /** Converts the notes' places from the group's previous layout type. */
    abstract fun convertFrom(previous: BoardGridMode)

    abstract fun resize(direction: Direction, width: Float, height: Float)

    abstract fun isResizable(): Boolean

    abstract fun contentWidth(): Float

    abstract fun contentHeight(): Float

    /** Brings the layout in step before the group's state is stored. */
    open fun commitLayout() {}

    /** Places every note of the group again. */
    open fun relayout() {
        for (note in group.noteList) {
            placeNote(note)
        }
    }

    fun notifyLayoutChanged() {
        for (listener in group.listeners) {
            listener.onGroupUpdated(group)
        }
    }
}

fun createLayoutEngine(type: BoardGridMode, group: NoteGroup): NoteGroupLayout = when (type) {
    BoardGridMode.FREE_FORM -> BoardLayout(group)
    BoardGridMode.GRID -> GridLayout(group)
    BoardGridMode.SNAP_TO_GRID -> GridBoardLayout(group)
}
