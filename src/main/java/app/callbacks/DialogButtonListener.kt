package app.callbacks

import android.content.DialogInterface
import app.ui2.DialogResultCode
import com.quaranix.postit.common.ui.BaseAlertDialogFragment

/**
 * Button listener of the alert dialogs; kind 1 reports the pressed button to a
 * BaseAlertDialogFragment as its DialogResultCode; kind 5 is a dialog's cancel button: it answers
 * its result function false.
 */
class DialogButtonListener(val kind: Int, val target: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            1 -> (target as BaseAlertDialogFragment).onDialogResult(
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> DialogResultCode.POSITIVE
                    DialogInterface.BUTTON_NEGATIVE -> DialogResultCode.NEGATIVE
                    DialogInterface.BUTTON_NEUTRAL -> DialogResultCode.NEUTRAL
                    else -> DialogResultCode.CANCELED
                }
            )
            5 -> (target as (Any?) -> Any?).invoke(false)
        }
    }
}
