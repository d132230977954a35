package app.export3

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.persistence.settings.SettingsRepository
import app.content.BoardsAccess
import app.content.ParcelableUuid2
import flow.EventFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import app.navigation.BoardsArguments
import app.notes.OcrService
import app.sync.SyncController

/**
 * The export screen's view model. The review of the boards' notes that it also loads (the review
 * state, SyncController.getNotesForReview) and the exporting-introduction flag, which no file holds,
 * wait in ExportViewModelRest.kt.
 */
internal class ExportViewModel(
        savedStateHandle: SavedStateHandle,
        private val settingsRepository: SettingsRepository,
        private val boardRepository: SyncController,
        private val noteTextRecognizer: OcrService) : ViewModel() {
    /**
     * Fails if the saved input is absent or is not a BoardsArguments.
     */
    val input: BoardsArguments = savedStateHandle.get<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as BoardsArguments
    var loadJob: Job? = null
    /**
     * With capacity 1, a second result suspends send until the first is collected.
     */
    val events: Channel<ExportOcrResult> = Channel(1)
    val recognizedText = EventFlow {
        for (result in events) {
            emit(result)
        }
    }

    /** Whether some notes of the boards could have their text recognised before the export. */
    suspend fun hasUnrecognizedNotes(): Boolean = noteTextRecognizer.hasUnrecognizedNotes(boardsAccess())

    private fun boardsAccess() = BoardsAccess(input.boardUuids.mapTo(LinkedHashSet()) { ParcelableUuid2(it.raw) })

    fun recognizeText(format: ExportFormat) {
        loadJob = viewModelScope.launch {
            events.send(ExportOcrResult(noteTextRecognizer.checkOcrErrors(boardsAccess()), format))
            // Cleared only after the result is sent, so a non-null loadJob means recognition is
            // still in progress.
            loadJob = null
        }
    }
}
