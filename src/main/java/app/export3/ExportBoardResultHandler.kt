/*
 * Handles activity results for the export board by kind. Kind 0 takes a Trello sign-in result: it
 * forwards the token with the selected boards to the Trello export screen, or otherwise tracks the
 * linking as cancelled. Any other kind reads the result as a nullable Int and closes the share
 * unless the value is 0.
 */
package app.export3

import androidx.activity.result.ActivityResultCallback
import app.analytics.AnalyticsTracker
import app.analytics.AuthResult
import app.analytics.ExportState
import app.navigation.Authenticated2
import app.navigation.TrelloArguments
import app.util2.show
import com.quaranix.postit.feature.export.ExportBoardFragment

internal class ExportBoardResultHandler(
    private val fragment: ExportBoardFragment,
    private val kind: Int,
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (this.kind) {
            0 -> {
                // A new sign-in's token goes to the Trello export screen, which verifies and stores it.
                if (result is Authenticated2) {
                    fragment.trelloExportScreen.show(TrelloArguments(fragment.selectedBoards, result.token))
                    return
                }
                (fragment.analytics as AnalyticsTracker).trackTrelloLinking(AuthResult.Cancelled, ExportState.Export)
            }
            else -> {
                val intResult = result as Int?
                if (intResult != null && intResult == 0) return
                fragment.finishShare()
            }
        }
    }
}
