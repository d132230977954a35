package app.export3

import androidx.activity.result.ActivityResultCallback
import app.analytics.CanceledState
import app.analytics.ExportState
import app.navigation.AuthCanceled
import app.navigation.Authenticated
import app.navigation.BaseAuthResult
import app.navigation.TrelloArguments
import com.quaranix.postit.feature.export.ExportBoardFragment

/**
 * One callback type serves two launchers; kind selects which result shape is expected, so a wrong
 * kind fails on the cast.
 */
internal class ExportBoardResultHandler(
    private val fragment: ExportBoardFragment,
    private val kind: Int,
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(result: Any?) {
        when (this.kind) {
            0 -> {
                val authResult = result as BaseAuthResult
                if (authResult is Authenticated) {
                    val args = TrelloArguments(
                        tormeRaUuids = fragment.selectedBoards,
                        token = authResult.token,
                    )
                    fragment.trelloExportScreen.launch(args)
                    return
                }
                // Any auth result other than Authenticated or AuthCanceled fails loudly instead of
                // being ignored.
                if (authResult != AuthCanceled) throw NoWhenBranchMatchedException()
                fragment.analytics.trackTrelloLinking(
                    CanceledState.Canceled,
                    ExportState.Export,
                )
            }
            else -> {
                val intResult = result as Int?
                if (intResult != null && intResult == 0) return
                fragment.finishShare()
            }
        }
    }
}
