package app.trello.export

import kotlinx.coroutines.CoroutineScope

/** Coroutine block that runs the view model's team loading and returns its result. */
internal fun teamLoadBlock(viewModel: TrelloExportViewModel): suspend CoroutineScope.() -> Any? = {
    viewModel.loadTeams()
}
