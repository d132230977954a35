package app.export3

import app.analytics.AnalyticsTracker
import app.analytics.ExportObject
import app.analytics.ResolutionInfo
import app.navigation.ExportResult
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.DialogResultCode
import app.navigation.ExportStatus
import app.util2.show
import com.quaranix.postit.feature.export.ExportBoardFragment
import kotlinx.coroutines.launch

/**
 * Kind picks the result type: 0 OCR prompt, 1 progress dialog, 2 Trello, 3 Miro, 4 Lucid. A
 * mismatched kind fails on the cast.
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
                    DialogResultCode.CANCELED -> {
                        (fragment.analytics as AnalyticsTracker).trackExportPerformOcr(ResolutionInfo.Cancelled)
                    }
                    DialogResultCode.NEGATIVE -> {
                        fragment.resumedScope.launch {
                            fragment.runExportAction(actionResult)
                        }
                        (fragment.analytics as AnalyticsTracker).trackExportPerformOcr(ResolutionInfo.Declined)
                    }
                    // The OCR prompt offers no neutral choice, so reaching it fails fast.
                    DialogResultCode.NEUTRAL -> throw AssertionError()
                    DialogResultCode.POSITIVE -> {
                        fragment.progressDialog.show()
                        val vm = fragment.viewModel
                        val format = actionResult.data as ExportFormat
                        // Cancels any running recognition before starting a new one, so only one
                        // loadJob runs at a time.
                        vm.loadJob?.cancel(null)
                        // Runs in the view model's scope, so the recognition outlives the resumed
                        // fragment scope used for the Negative branch.
                        vm.recognizeText(format)
                        (fragment.analytics as AnalyticsTracker).trackExportPerformOcr(ResolutionInfo.Accepted)
                    }
                }
            }
            1 -> {
                val dialogEvent = result as DialogEvent
                // Dismissing the progress dialog by cancel stops the export; other dialog events
                // leave it running.
                if (dialogEvent == DialogEvent.Canceled) {
                    fragment.viewModel.loadJob?.cancel(null)
                }
            }
            2 -> {
                // Cancelling the Trello export leaves the screen open and tracks nothing; a completed
                // one is tracked as a share and closes it.
                if (result as ExportResult == ExportResult.COMPLETE) {
                    (fragment.analytics as AnalyticsTracker).trackSharingCompleted(ExportObject.BOARD, "AcmeTrello", null)
                    fragment.finishShare()
                }
            }
            4 -> {
                // A cancelled Lucid export leaves the screen open; a completed one is tracked as a
                // share and closes it.
                if (result as ExportResult == ExportResult.COMPLETE) {
                    (fragment.analytics as AnalyticsTracker).trackSharingCompleted(ExportObject.BOARD, "AcmeLucid", null)
                    fragment.finishShare()
                }
            }
            3 -> {
                // A cancelled Miro export leaves the screen open; a completed one is tracked as a
                // share and closes it.
                if (result as ExportStatus == ExportStatus.COMPLETE) {
                    (fragment.analytics as AnalyticsTracker).trackSharingCompleted(ExportObject.BOARD, "AcmeMiro", null)
                    fragment.finishShare()
                }
            }
        }
    }
}
