package app.board.layout

/** Something placed on the board: a note (OverlayController) or a group (NoteGroup). */
interface Positioned {
    val zOrder: Int get() = 0

    val elevation: Int get() = 0

    val bounds: Direction? get() = null

    val dirty: Boolean get() = false

    /** Writes the frame as placed on the board into [output]. */
    fun transformBounds(output: Bounds): Bounds = snapshotFrame(output)

    fun snapshotFrame(target: Bounds): Bounds = transformBounds(target)
}
