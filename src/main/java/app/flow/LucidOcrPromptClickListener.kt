/*
 * Handles the three OCR prompt buttons, told apart by actionId. 0 gives the parent export fragment
 * a canceled result. 1 logs the choice, restarts text recognition and shows the progress dialog.
 * Any other value logs a skip and moves the parent to its next child.
 */
package app.flow

import android.view.View
import androidx.lifecycle.viewModelScope
import app.analytics.State
import app.navigation.ExportResult
import app.util2.show
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.lucid.export.LucidOcrPromptFragment
import kotlinx.coroutines.launch

class LucidOcrPromptClickListener(
    private val fragment: LucidOcrPromptFragment,
    private val actionId: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> (fragment.parentFragment as LucidExportFragment).handleLinkResult(ExportResult.CANCELED)
            1 -> {
                fragment.logOcrResult(State.PERFORMED)
                with(fragment.viewModel) {
                    // The earlier job is cancelled before its reference is replaced, so it isn't
                    // left running untracked.
                    importJob?.cancel()
                    importJob = viewModelScope.launch {
                        ClearSettingsLambda(this@with).invoke()
                    }
                }

                fragment.performingOcrDialog.show()
            }
            else -> {
                fragment.logOcrResult(State.SKIP)
                (fragment.parentFragment as LucidExportFragment).updateChildFragment()
            }
        }
    }
}
