/*
 * Turns the filled-in params into a Material alert dialog. Callers set fields on params, then call
 * build. It copies the title, cancelability and dismiss listener, adds the buttons, shows either
 * the items or the message, and adds a custom view.
 */
package app.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Collects an alert dialog's [params] and builds the dialog in the given theme; a list with
 * internalCheckBox set is a single-choice list.
 */
class DialogBuilder(val context: Context, val theme: Int) {
    val params = AlertDialogParams()

    fun build(): AlertDialog {
        val builder = MaterialAlertDialogBuilder(context, theme)
            .setTitle(params.startText)
            .setCancelable(params.internalEnabled)
            .setOnDismissListener(params.dismissListener)
        // A button is added only when its text is set; a listener without text is dropped.
        params.topText?.let { builder.setPositiveButton(it, params.internalTopGroup) }
        params.internalBottomText?.let { builder.setNegativeButton(it, params.internalBottomGroup) }
        params.endText?.let { builder.setNeutralButton(it, params.internalEndGroup) }
        val items = params.items
        // When items are set, the message is not shown.
        when {
            items != null && params.internalCheckBox -> builder.setSingleChoiceItems(items, params.internalCheckedItem, params.internalClickListener)
            items != null -> builder.setItems(items, params.internalClickListener)
            else -> builder.setMessage(params.message)
        }
        // A view object wins over a layout resource id, and an id of 0 means no layout.
        params.contentLayout?.let { builder.setView(it) } ?: params.contentLayoutResId.takeIf { it != 0 }?.let { builder.setView(it) }
        return builder.create()
    }
}
