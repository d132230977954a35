/*
 * Routes several kinds of result through one callback type, choosing the handler by the index
 * given at construction. Index 0 handles a back press, index 1 handles an optional picked Uri, and
 * any other index handles a permission result. Each branch acts only on the owning
 * CaptureFragment.
 */
package app.capture2

import android.net.Uri
import androidx.activity.OnBackPressedCallback
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureFragment
import app.navigation.Import
import app.ui2.BoardSource

/**
 * Each instance answers one kind of result; p1 must have the type its branch casts to, or invoke
 * throws ClassCastException.
 */
class CaptureCallback(
    private val fragment: CaptureFragment,
    private val index: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (index) {
            //lambdaブロック 0
            0 -> {
                p1 as OnBackPressedCallback
                fragment.sharedViewModel.trackCancel()
                fragment.requireActivity().finish()
            }
            //1
            1 -> {
                // A null Uri means nothing was picked, so the import is cancelled instead of
                // launched.
                val uri = p1 as Uri?
                if (uri == null) {
                    fragment.onImportCancelled()
                } else {
                    fragment.importLauncher.launch(
                        Import(uri, fragment.args.board, fragment.args.captureContext)
                    )
                }
            }
            // Branches 2 (capture results) and 3 (the demo dialog's result) wait on their
            // screens: CaptureCallbackRest.kt.
            //4
            else -> {
                p1 as Boolean
                // The Boolean result is not read; the flag is set first, and permission is then
                // checked again through BoardSource.
                fragment.hasRequestedPermission = true
                if (BoardSource.hasCameraPermission(fragment)) {
                    fragment.startCamera()
                } else {
                    fragment.showError(R.string.capture_permissionRequired, true)
                }
            }
        }
    }
}
