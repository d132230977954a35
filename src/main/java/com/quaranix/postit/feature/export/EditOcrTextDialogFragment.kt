/*
 * Builds an alert dialog around an inflated edit layout. configureBuilder fills the note's image,
 * background colour and text from the fragment's EditOcrTextArgs and wires the two buttons.
 * createDialog then sets the window's soft-input mode so the keyboard opens with the dialog. The
 * bitmap loads in lifecycleScope, so the dialog can appear before its image is set.
 */
package com.quaranix.postit.feature.export

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.dialog.AlertDialogParams
import app.dialog.DialogBuilder
import app.enhance.data.ImageSize
import app.fragment.FragmentFactory
import app.fragment.requireArgs
import app.fragment.resultCallbacks
import app.export3.Edited
import app.export3.ExportItem
import app.support.fragmentFactoryOf
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.databinding.FragmentEditOcrBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.sync.ImageProcessor
import app.sync.ImageRepository

/**
 * Dialog for correcting a note's recognized text; the edited text is returned as the result, and
 * cancelling returns none.
 */
class EditOcrTextDialogFragment : Hilt_EditOcrTextDialogFragment() {

    /**
     * Cast to ImageRepository when the image loads, so the bound instance must implement it or the
     * launch throws ClassCastException.
     */
    @Inject
    lateinit var imageProcessor: ImageProcessor

    override fun configureBuilder(builder: DialogBuilder) {
        val params = builder.params as AlertDialogParams
        val binding = FragmentEditOcrBinding.inflate(layoutInflater)

        // A null colour in the args falls back to 0, which is fully transparent.
        binding.imageNote.setBackgroundColor(requireArgs<EditOcrTextArgs>().color ?: 0)
        // Loads the 256 size; the view is filled only once the suspend call returns.
        lifecycleScope.launch {
            binding.imageNote.setImageBitmap(
                (imageProcessor as ImageRepository).loadBitmap(requireArgs<EditOcrTextArgs>().noteId, ImageSize.SIZE_256, false)
            )
        }

        val ocrText = requireArgs<EditOcrTextArgs>().ocrText
        binding.ocrText.apply {
            setText(ocrText ?: "")
            // Puts the cursor after the last character; for a null ocrText the field is empty and
            // the selection is 0.
            setSelection(text.length)

            // Open keyboard
            requestFocus()
        }

        params.contentLayout = binding.root
        params.contentLayoutResId = 0

        params.startText = getText(R.string.export_editText_title)
        params.topText = getText(R.string.export_doneEditingText_action)
        // Reports the field's text as it is at click time, paired with the note's noteUuid.
        params.internalTopGroup = DialogInterface.OnClickListener { _, _ ->
            resultCallbacks(Edited(requireArgs<EditOcrTextArgs>().noteUuid, binding.ocrText.text.toString()))
        }
        params.internalBottomText = getText(R.string.general_cancel_action)
        params.internalBottomGroup = DialogInterface.OnClickListener { _, _ ->
            dismiss()
        }

        // Back press or outside tap reports nothing, so the note keeps its text.
        params.internalEnabled = true
    }

    override fun createDialog(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
    ): AlertDialog {
        return super.createDialog(inflater, savedInstanceState).apply {
            // The !! requires the dialog to have a window here. ADJUST_RESIZE with STATE_VISIBLE
            // shows the keyboard the focused field asks for and shrinks the dialog rather than
            // covering it.
            window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    .or(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            )
        }
    }

    /** Shows the dialog for a note's text; its result is the text given ([Edited]). */
    companion object : FragmentFactory<EditOcrTextArgs, ExportItem?> by fragmentFactoryOf(EditOcrTextDialogFragment::class.java)
}
