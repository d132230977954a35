package app.flow

import android.view.View
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.common.ui.contracts.LucidExportResult
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidOcrPromptFragment
import app.analytics.CancelReason
import kotlinx.coroutines.launch

class LucidOcrPromptClickListener(
    private val fragment: LucidOcrPromptFragment,
    private val actionId: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            // Action 0 cancels the whole export through the parent fragment.
            0 -> (fragment.parentFragment as LucidExportFragment).finishWithResult(LucidExportResult.CANCELED)
            1 -> {
                fragment.logOcrResult(CancelReason.PERFORMED)
                with(fragment.viewModel) {
                    // Any earlier recognition job is cancelled first so only one runs at a time.
                    importJob?.cancel()
                    importJob = viewModelScope.launch {
                        noteTextRecognizer.recognizeNotes(boardUuid)
                    }
                }

                // Shown right after launching; the recognition runs in the view model scope, so it
                // outlives this click.
                fragment.performingOcrDialog.show()
            }
            else -> {
                // Any other action skips recognition and moves the parent on to its next step.
                fragment.logOcrResult(CancelReason.SKIP)
                (fragment.parentFragment as LucidExportFragment).updateChildFragment()
            }
        }
    }
}
