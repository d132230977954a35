package app.export3

import androidx.lifecycle.viewModelScope
import app.analytics.OcrChoice
import app.analytics.SharingScope
import app.navigation.LucidExportResult
import app.navigation.MiroExportResult
import app.navigation.TrelloLinkResult
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.UserAction
import com.quaranix.postit.feature.export.ExportBoardFragment
import kotlinx.coroutines.launch

/**
 * Kind picks the result type: 0 OCR prompt, 1 progress dialog, 2 Trello, 3 Miro, anything else
 * Lucid. A mismatched kind fails on the cast.
 */
internal class ExportBoardCallbacks(
    private val fragment: ExportBoardFragment,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (this.kind) {
            0 -> {
                val actionResult = result as ActionResult
                when (actionResult.action) {
                    UserAction.Canceled -> {
                        fragment.analytics.trackExportPerformOcr(OcrChoice.CANCELED)
                    }
                    UserAction.Negative -> {
                        fragment.resumedScope.launch {
                            fragment.runExportAction(actionResult)
                        }
                        fragment.analytics.trackExportPerformOcr(OcrChoice.NO)
                    }
                    // The OCR prompt offers no neutral choice, so reaching it fails fast.
                    UserAction.Neutral -> throw AssertionError()
                    UserAction.Positive -> {
                        fragment.progressDialog.show()
                        val vm = fragment.viewModel
                        val format = actionResult.data as PickedExportFormat
                        // Cancels any running export before starting a new one, so only one
                        // exportJob runs at a time.
                        vm.exportJob?.cancel(null)
                        // Runs in the view model's scope, so the export outlives the resumed
                        // fragment scope used for the Negative branch.
                        vm.exportJob = vm.viewModelScope.launch {
                            vm.exportWithFormat(format)
                        }
                        fragment.analytics.trackExportPerformOcr(OcrChoice.YES)
                    }
                }
            }
            1 -> {
                val dialogEvent = result as DialogEvent
                // Dismissing the progress dialog by cancel stops the export; other dialog events
                // leave it running.
                if (dialogEvent == DialogEvent.Canceled) {
                    fragment.viewModel.exportJob?.cancel(null)
                }
            }
            2 -> {
                val trelloResult = result as TrelloLinkResult
                when (trelloResult) {
                    // Cancelling the external share leaves the screen open and tracks nothing.
                    TrelloLinkResult.Cancelled -> {}
                    TrelloLinkResult.Shared -> {
                        fragment.selectedBoards.size
                        fragment.analytics.trackShare(SharingScope.BOARD, "AcmeTrello", null)
                        fragment.finishShare()
                    }
                }
            }
            3 -> {
                val miroResult = result as MiroExportResult
                when (miroResult) {
                    MiroExportResult.Cancelled -> {}
                    MiroExportResult.Shared -> {
                        fragment.selectedBoards.size
                        fragment.analytics.trackShare(SharingScope.BOARD, "AcmeMiro", null)
                        fragment.finishShare()
                    }
                }
            }
            else -> {
                val lucidResult = result as LucidExportResult
                when (lucidResult) {
                    LucidExportResult.Cancelled -> {}
                    LucidExportResult.Shared -> {
                        fragment.selectedBoards.size
                        fragment.analytics.trackShare(SharingScope.BOARD, "AcmeLucid", null)
                        fragment.finishShare()
                    }
                }
            }
        }
    }
}
