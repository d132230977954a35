package com.quaranix.postit.feature.export

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.databinding.FragmentEditOcrBinding
import dagger.hilt.android.AndroidEntryPoint
import db.DialogBuilder
import dialog.AlertDialogImpl
import dialog.AlertDialogParams
import fragments.args
import fragments.setResult
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.capture2.Logger2
import app.sync.ImageProcessor

/**
 * Dialog for correcting a note's recognized text; the edited text is returned as the result, and
 * cancelling returns null.
 */
@AndroidEntryPoint
class EditOcrTextDialogFragment : Hilt_EditOcrTextDialogFragment() {

    @Inject
    lateinit var ocrTextHelper: ImageProcessor

    override fun configureBuilder(builder: DialogBuilder) {
        val params = builder.params as AlertDialogParams
        val binding = FragmentEditOcrBinding.inflate(layoutInflater)

        // The note image loads asynchronously so the text field is usable before the bitmap
        // arrives.
        createdScope.launch {
            binding.imageNote.setImageBitmap(
                ocrTextHelper.loadNoteImage(args<EditOcrTextArgs>().noteId)
            )
        }

        val ocrText = args<EditOcrTextArgs>().ocrText
        binding.ocrText.apply {
            setText(ocrText ?: "")
            // Places the cursor after the last character so typing appends to the recognized text.
            setSelection(text.length)

            // Open keyboard
            requestFocus()
        }

        params.view = binding.root
        // Zero here means the inflated binding view is used instead of a layout resource.
        params.viewLayoutResId = 0

        builder.title(R.string.export_editText_title)
        builder.positiveButton(R.string.export_doneEditingText_action) { _, _ ->
            setResult(binding.ocrText.text.toString())
        }
        builder.negativeButton(R.string.general_cancel_action) { _, _ ->
            dismiss()
        }

        // Back press or outside tap reports null, so a caller can tell "cancelled" from an empty
        // edit.
        params.onCancelListener = DialogInterface.OnCancelListener {
            setResult(null)
        }

        cancelable(true)
    }

    override fun createDialog(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
    ): AlertDialogImpl {
        return super.createDialog(inflater, savedInstanceState).apply {
            // Resizing keeps the field above the keyboard, and STATE_VISIBLE shows the keyboard
            // for the focused field on open.
            window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    .or(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            )
        }
    }

    companion object {
        @JvmField
        val logger = Logger2(7)
    }
}
