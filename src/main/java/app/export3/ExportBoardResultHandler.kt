package app.export3

import androidx.activity.result.ActivityResultCallback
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
            // Kind 0 (the Trello sign-in's result, which opens the Trello export screen) waits in
            // ExportBoardResultHandlerRest.kt.
            else -> {
                val intResult = result as Int?
                if (intResult != null && intResult == 0) return
                fragment.finishShare()
            }
        }
    }
}
