package app.flow

// The members of LucidExportViewModel that only the excluded forms of the Lucid export screens read
// (AccountLinkLambda and SelectFolderCollector's selection state, whose ResolutionInfo and
// LucidUserEmail have no file); the link state, the OCR run and its events, and the folders are in
// the view model.

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class LucidExportViewModelRest {
    private val selectionState = MutableStateFlow<Event?>(null)

    val selectionStateFlow: StateFlow<Event?> = selectionState
}
