package app.dialog

import android.content.DialogInterface
import android.view.View

/**
 * What an alert dialog shows, as AppCompat's AlertController.AlertParams holds it: the title
 * (startText), the positive, negative and neutral buttons with their listeners, whether it can be
 * cancelled, a custom view, a message or a list of items with its checked item. DialogBuilder
 * turns these into the dialog.
 */
class AlertDialogParams {
    var startText: CharSequence? = null
    var topText: CharSequence? = null
    var internalTopGroup: DialogInterface.OnClickListener? = null
    var internalBottomText: CharSequence? = null
    var internalBottomGroup: DialogInterface.OnClickListener? = null
    var endText: CharSequence? = null
    var internalEndGroup: DialogInterface.OnClickListener? = null
    var internalEnabled: Boolean = true
    var contentLayout: View? = null
    var contentLayoutResId: Int = 0
    var message: CharSequence? = null
    var items: Array<CharSequence>? = null
    var internalClickListener: DialogInterface.OnClickListener? = null
    var internalCheckedItem: Int = -1
    var internalCheckBox: Boolean = false
    var dismissListener: DialogInterface.OnDismissListener? = null
}
