/*
 * Shows a dialog whose only content is a progress layout with a message. The message is taken from
 * program.message or from the string resource program.messageId. Whether the dialog can be
 * cancelled comes from program.cancelable on first creation, and a cancel is passed on as
 * DialogEvent.Canceled through routeEvent.
 */
package com.quaranix.postit.common.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quaranix.postit.R
import dialogs.DialogBuilder
import app.ui2.DialogEvent

internal class ProgressDialogFragment : BaseDialogFragment() {

    override fun createDialog(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
    ): Dialog {
        val dialog = DialogBuilder(requireContext(), themedContextWrapper).show().apply {
            val messageContents = View.inflate(context, R.layout.fragment_dialog_progress, null)
            val messageView = messageContents.findViewById<TextView>(R.id.message)
            // A direct message takes precedence over the resource id. When neither is set, error
            // throws IllegalStateException while the dialog is being built.
            val messageText: CharSequence = program.message ?: program.messageId
            ?.let<Int, CharSequence>(::getText)
            ?: error("Progress dialogs must have a message")
            messageView.text = messageText

            setCanceledOnTouchOutside(canceledOnTouchOutside)
            setView(messageContents)
        }
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling by back press or by an outside touch (when allowed) reaches the receiver as
        // an event rather than being handled here.
        routeEvent(DialogEvent.Canceled)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied only on first creation; after recreation the fragment framework restores the
        // cancelable flag from saved state.
        if (savedInstanceState == null) isCancelable = program.cancelable
    }

    internal companion object : Logger()
}
