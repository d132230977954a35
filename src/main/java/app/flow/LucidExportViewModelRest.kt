package app.flow

// The members of LucidExportViewModel whose types no file holds yet (the OCR prompt and selection
// states, the screen's events, the folder loader: the Lucid API offers no folders); they move back
// into the view model as the Lucid export screens land.

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.loading.RetryableLoader

internal class LucidExportViewModelRest {
    private val ocrPrompt = MutableStateFlow<SummaryOcrProgressEvent?>(null)

    val ocrPromptFlow: StateFlow<SummaryOcrProgressEvent?> = ocrPrompt

    private val selectionState = MutableStateFlow<Event?>(null)

    val selectionStateFlow: StateFlow<Event?> = selectionState

    var importJob: Job? = null

    /**
     * Capacity 1 buffers a single event sent while no collector is active.
     */
    private val events = Channel<Event>(1)

    val foldersState = RetryableLoader {
        lucidApi.getFolders()
    }

}
