package app.flow

import app.content.BoardsAccess
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher

internal class ClearSettingsLambda(private val viewModel: LucidExportViewModel) {
    suspend fun invoke() {
        // The settings update completes before the sync event is sent, and importJob is cleared
        // only after both.
        viewModel.settingsRepository.update(SettingsLambdaDispatcher(22))
        viewModel.events.send(viewModel.noteTextRecognizer.syncBoards(BoardsAccess(listOf(viewModel.boardId))))
        viewModel.importJob = null
    }
}
