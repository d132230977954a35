/*
 * Updates the stored settings through a dispatcher, sends the result of an OCR error check on the
 * current board as an event, then sets the import job to null.
 */
package app.flow

import app.content.BoardsAccess
import app.content.ParcelableUuid2
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher

internal class ClearSettingsLambda(private val viewModel: LucidExportViewModel) {
    suspend fun invoke() {
        viewModel.settingsRepository.update { SettingsLambdaDispatcher(22)(it) as Settings }
        viewModel.events.send(viewModel.noteTextRecognizer.checkOcrErrors(BoardsAccess(setOf(ParcelableUuid2(viewModel.boardUuid.raw)))))
        viewModel.importJob = null
    }
}
