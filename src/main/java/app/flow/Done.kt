/*
 * Export state for a finished export, holding the exported boards.
 */
package app.flow

import app.export2.ExportState
import exporting.ExportedBoard

internal data class Done(
    val exportedBoards: Collection<ExportedBoard>,
) : ExportState() {

    override fun toString(): String =
        "Done(exportedBoards=$exportedBoards)"
}
