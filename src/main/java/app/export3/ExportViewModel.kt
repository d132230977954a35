package app.export3

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.persistence.settings.SettingsRepository
import app.content.BoardsAccess
import flow.EventFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import app.navigation.BoardsArguments
import app.notes.OcrService
import app.sync.SyncController

internal class ExportViewModel(
        savedStateHandle: SavedStateHandle,
        private val settingsRepository: SettingsRepository,
        private val boardRepository: SyncController,
        private val noteTextRecognizer: OcrService) : ViewModel() {
    /**
     * Fails if the saved input is absent or is not a BoardsArguments.
     */
    val input: BoardsArguments = savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as BoardsArguments
    private var loadJob: Job? = null
    /**
     * With capacity 1, a second result suspends send until the first is collected.
     */
    val events: Channel<ExportOcrResult> = Channel(1)
    val recognizedText = EventFlow {
        for (result in events) {
            emit(result)
        }
    }
    private var state: Success? = null

    init {
        viewModelScope.launch {
            state = boardRepository.getNotesForReview(input.boardUuids)
        }
    }

    fun recognizeText(continuation: DrawTilesContinuation) {
        loadJob = viewModelScope.launch {
            // The flag is set before recognition runs, so it stays set even if recognition throws.
            settingsRepository.update { it.copy(hasCompletedExportingIntroduction = true) }
            events.send(ExportOcrResult(noteTextRecognizer.checkOcrErrors(BoardsAccess(input.boardUuids)), continuation))
            // Cleared only after the result is sent, so a non-null loadJob means recognition is
            // still in progress.
            loadJob = null
        }
    }
}
