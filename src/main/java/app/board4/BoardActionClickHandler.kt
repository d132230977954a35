package app.board4

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.analytics.OcrOrigin
import app.navigation.BoardDialogArguments
import app.navigation.navigate
import app.ui.setBoardActionResult
import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import kotlinx.coroutines.delay

class BoardActionClickHandler(
    view: TextView,
    val sheet: BoardActionsBottomSheetDialogFragment,
    val action: Int,
) : (View) -> Unit {

  override fun invoke(view: View) {
    when (action) {
      0 -> {
        sheet.setBoardActionResult(BoardAction.ShowOriginalCaptures)
        sheet.dismiss()
      }
      1 -> {
        sheet.setBoardActionResult(BoardAction.CreateNewGroup)
        sheet.dismiss()
      }
      2 -> {
        sheet.setBoardActionResult(BoardAction.DuplicateBoard)
        sheet.dismiss()
      }
      3 -> {
        sheet.viewModel.syncToCloud()
        sheet.dismiss()
      }
      else -> {
        val analytics = sheet.analytics
        analytics.trackManualOcrTapped(OcrOrigin.BOARD)
        // The block runs only while the sheet is started and suspends otherwise.
        sheet.lifecycleScope.launchWhenStarted {
          if (sheet.viewModel.isOcrApproved2()) {
            // The button is disabled before OCR starts, preventing a second tap during the
            // approval check.
            sheet.binding.ocrButton.isEnabled = false
            sheet.viewModel.performOcr()
            val newJob = sheet.lifecycleScope.launchWhenStarted {
              // The dismiss is delayed by 500 ms; an OCR error event cancels it via the stored
              // job.
              delay(500L)
              sheet.setBoardActionResult(BoardAction.OcrPerformed)
              sheet.dismiss()
            }
            // A previous pending dismiss is cancelled so only one is kept.
            sheet.job?.cancel()
            sheet.job = newJob
          } else {
            val instructionsUrl = sheet.viewModel.getOcrInstructionsUrl()
            // When OCR is not approved and no URL is given, the tap does nothing.
            if (instructionsUrl != null) {
              sheet.navigation.navigate(BoardDialogArguments(instructionsUrl, null, false))
            }
          }
        }
      }
    }
  }
}
