/*
 * Export state marking completion, holding the collection of exported boards.
 */
package app.miro.export

data class DoneState(val exportedBoards: Collection<*>) : ExportState() {

    override fun toString(): String = "Done(exportedBoards=$exportedBoards)"
}
