package app.miro.export

import android.view.View
import androidx.lifecycle.viewModelScope
import app.analytics.State
import app.content.BoardsAccess
import app.content.ParcelableUuid2
import app.navigation.ExportStatus
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.miro.export.MiroOcrPromptFragment
import app.util2.show
import kotlinx.coroutines.launch

class OcrPromptClickListener(private val fragment: MiroOcrPromptFragment, private val action: Int) : View.OnClickListener {

  override fun onClick(v: View?) {
    // 0 means cancel, 1 means recognize, and any other value means skip.
    when (action) {
      0 -> {
        // cancel button
            (fragment.parentFragment as MiroExportFragment).handleResult(ExportStatus.CANCELED)
      }
      1 -> {
        // recognize button
        fragment.logOcrResult(State.PERFORMED)
        fragment.viewModel.value.run {
          // Any OCR run still going is cancelled first, so only one writes its result to
          // settingsFlow.
          exportJob?.cancel()
          exportJob = viewModelScope.launch {
            // Once the user picks recognize, the OCR prompt is turned off for future exports; the
            // settings have no such field yet (shouldShowOcrPrompt), so it stays on.
                settingsFlow.send(noteTextRecognizer.checkOcrErrors(BoardsAccess(setOf(ParcelableUuid2(boardId.raw)))))
                // This is reached only if the run completes; after a cancel, the newer job has
                // already replaced the reference.
                exportJob = null
          }
        }
            fragment.performingOcrDialog.show()
      }
      else -> {
        // skip button
            fragment.logOcrResult(State.SKIP)
            (fragment.parentFragment as MiroExportFragment).navigateToStep()
      }
    }
  }
}
