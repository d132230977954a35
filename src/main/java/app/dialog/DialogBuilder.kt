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
        val p = params
        val builder = MaterialAlertDialogBuilder(context, theme)
            .setTitle(p.startText)
            .setCancelable(p.internalEnabled)
            .setOnDismissListener(p.dismissListener)
        p.topText?.let { builder.setPositiveButton(it, p.internalTopGroup) }
        p.internalBottomText?.let { builder.setNegativeButton(it, p.internalBottomGroup) }
        p.endText?.let { builder.setNeutralButton(it, p.internalEndGroup) }
        val items = p.items
        when {
            items != null && p.internalCheckBox -> builder.setSingleChoiceItems(items, p.internalCheckedItem, p.internalClickListener)
            items != null -> builder.setItems(items, p.internalClickListener)
            else -> builder.setMessage(p.message)
        }
        p.contentLayout?.let { builder.setView(it) } ?: p.contentLayoutResId.takeIf { it != 0 }?.let { builder.setView(it) }
        return builder.create()
    }
}
