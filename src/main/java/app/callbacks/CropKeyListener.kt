/*
 * Routes dialog key events by mode: mode 0 treats the host as a CropImageActivity that cancels and
 * finishes on a released back key, and any other mode treats it as a BottomSheetFragment that
 * handles released back presses.
 */
package app.callbacks

import android.content.DialogInterface
import android.view.KeyEvent
import com.canhub.cropper.CropImageActivity
import com.quaranix.postit.common.ui.BottomSheetFragment

class CropKeyListener(
    val mode: Int,
    val host: Any
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return when (mode) {
            0 -> {
                val activity = host as CropImageActivity
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        activity.setResultCancel()
                        activity.finish()
                    }
                }

                // In mode 0 every key is reported as consumed, including the back ACTION_DOWN and
                // all non-back keys.
                true
            }
            else -> {
                val fragment = host as BottomSheetFragment
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    fragment.handleBackPress()
                } else false
            }
        }
    }

}
