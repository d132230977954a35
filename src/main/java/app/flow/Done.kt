package app.flow

import app.export2.ExportState
import exporting.ExportedBoard as Board

/**
 * Final export state holding the boards that were exported.
 */
internal data class Done(
    val exportedBoards: Collection<Board>,
) : ExportState() {

    override fun toString(): String =
        "Done(exportedBoards=$exportedBoards)"
}
