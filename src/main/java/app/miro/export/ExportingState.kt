/*
 * Export state reporting progress as done and total counts, buildable from a Progress.
 */
package app.miro.export

import app.export2.Progress

data class ExportingState(
        val done: Int,
        val total: Int
) : ExportState() {

    constructor(state: Progress) : this(state.done, state.total)

    override fun toString(): String = "Exporting(done=$done, total=$total)"
}
