/*
 * Records the OCR approval in settings, then reports OCR_APPROVED through the callback.
 */
package ocr.screens

import app.navigation.OcrApprovalResult
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope

class SaveOcrApprovalLambda(
    private val settingsRepository: SettingsRepository,
    private val onResult: (OcrApprovalResult) -> Unit
) : suspend (CoroutineScope) -> Unit {
  /**
   * Because update suspends, onResult runs only after update returns. If update throws, the
   * callback is never called.
   */
  override suspend operator fun invoke(scope: CoroutineScope) {
    settingsRepository.update(Settings::setEnableOcrApprovalPrompt)
    onResult(OcrApprovalResult.OCR_APPROVED)
  }
}
