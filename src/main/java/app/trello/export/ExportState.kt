package app.trello.export

/** A board's id in Trello, as the Trello export made it. */
typealias TrelloBoardId = String

/** What the Trello export screen shows of its export: exporting (ExportingState), done (ExportDoneState) or failed. */
internal abstract class ExportState

/** The export failed or was cancelled; the screen offers the export again. */
internal object ExportFailedState : ExportState()
