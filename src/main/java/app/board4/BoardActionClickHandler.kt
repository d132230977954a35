/*
 * Click callback for the board actions sheet, picked by action code. Codes 0 to 2 hand a
 * BoardOption back through setBoardActionResult and dismiss the sheet. Code 3 starts a board sync
 * and dismisses. Any other code, which is 4 from the OCR button, records a manual OCR tap, then
 * runs OCR or asks for approval first.
 */
package app.board4

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.analytics.Corners
import app.navigation.BoardDialogArguments
import app.ui.setBoardActionResult
import app.util2.show
import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class BoardActionClickHandler(
    view: TextView,
    val sheet: BoardActionsBottomSheetDialogFragment,
    val action: Int,
) : (View) -> Unit {

  override fun invoke(view: View) {
    when (action) {
      0 -> {
        sheet.setBoardActionResult(BoardOption.ShowOriginalCaptures)
        sheet.dismiss()
      }
      1 -> {
        sheet.setBoardActionResult(BoardOption.CreateNewGroup)
        sheet.dismiss()
      }
      2 -> {
        sheet.setBoardActionResult(BoardOption.DuplicateBoard)
        sheet.dismiss()
      }
      3 -> {
        // Runs in the view model's scope, so the sync outlives the dismissed sheet.
        sheet.viewModel.viewModelScope.launch { sheet.viewModel.syncBoard() }
        sheet.dismiss()
      }
      else -> {
        val analytics = sheet.analytics as AnalyticsTracker
        analytics.trackManualOcrTapped(Corners.Board)
        // launchWhenStarted suspends the block while the sheet is below STARTED, so the approval
        // check and the board lookup only run while the sheet is started.
        sheet.lifecycleScope.launchWhenStarted {
          if (sheet.viewModel.isOcrApproved()) {
            sheet.performOcr()
          } else {
            // Not approved yet: the approval screen asks first and runs OCR when approved.
            sheet.ocrApprovalListener.show(BoardDialogArguments(sheet.viewModel.board.first()?.boardInfo?.name.orEmpty(), null, false))
          }
        }
      }
    }
  }
}
