/*
 * Builds an AlertDialog for subclasses: createDialog makes a DialogBuilder with the fragment's
 * theme and lets configureBuilder fill it. Cancelling reports DialogResultCode.CANCELED to
 * onDialogResult.
 */
package com.quaranix.postit.common.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import app.dialog.DialogBuilder
import app.callbacks.DialogButtonListener
import androidx.appcompat.app.AlertDialog
import app.shape.MathUtils
import app.ui2.DialogResultCode
import com.quaranix.postit.R

abstract class BaseAlertDialogFragment : BaseDialogFragment() {
    val resultCallback = DialogButtonListener(1, this)

    override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): AlertDialog =
        DialogBuilder(requireContext(), theme).apply {
            configureBuilder(this)
        }.build()

    abstract fun configureBuilder(builder: DialogBuilder)

    open fun onDialogResult(resultCode: DialogResultCode) {}

    /**
     * A non-zero theme from the superclass is used as is. Otherwise the resource resolved from the
     * materialAlertDialogTheme attribute of the context is used.
     */
    final override fun getTheme(): Int =
        super.getTheme().takeIf { it != 0 }
            ?: MathUtils.resolveThemeValue(requireContext(), R.attr.materialAlertDialogTheme).resourceId

    final override fun onCancel(dialog: DialogInterface) {
        onDialogResult(DialogResultCode.CANCELED)
    }
}
