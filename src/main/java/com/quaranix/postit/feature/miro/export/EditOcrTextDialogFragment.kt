/*
 * Shows a dialog for editing a note's text beside the note's image, and hands back either the
 * edited text with the note's uuid or a cancellation. The arguments are read through requireArgs:
 * the image loads in a coroutine in createdScope, while the text field is filled right away
 * without waiting for it. The positive button, the negative button and the back key each end the
 * dialog through deliverResult.
 */
package com.quaranix.postit.feature.miro.export

import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.EditOcrBinding
import fragmentfactory.FragmentKind
import fragmentfactory.ResultFragmentFactory
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import note.NoteContentUuid
import note.NoteUuid
import repository.NoteRepository
import utils.fragmentFactory
import utils.requireArgs

/**
 * Dialog in the Miro export flow for editing the OCR text of a note.
 */
@AndroidEntryPoint
class EditOcrTextDialogFragment : Hilt_EditOcrTextDialogFragment() {

    @Inject
    lateinit var noteRepository: NoteRepository

    /**
     * The companion object gets its factory members by delegation to fragmentFactory, given this
     * class and FragmentKind.DIALOG.
     */
    companion object : ResultFragmentFactory<EditOcrTextDialogFragment, Arguments, Result> by fragmentFactory(
        EditOcrTextDialogFragment::class.java,
        FragmentKind.DIALOG,
    )

    /**
     * A null text is shown as an empty field.
     */
    @Parcelize
    data class Arguments(
        val noteUuid: NoteUuid,
        val noteColor: Int?,
        val noteContentUuid: NoteContentUuid,
        val text: String?,
    ) : Parcelable

    /**
     * Edited carries the note uuid and the field's text. Cancelled carries nothing.
     */
    sealed class Result : Parcelable {
        @Parcelize
        data class Edited(
            val noteUuid: NoteUuid,
            val text: String,
        ) : Result()

        @Parcelize
        object Cancelled : Result()
    }

    /**
     * Lets the keyboard resize the dialog and shows the keyboard right away.
     */
    override fun onCreateDialog(inflater: LayoutInflater, savedInstanceState: Bundle?) = super
        .onCreateDialog(inflater, savedInstanceState)
        .apply { window!!.setSoftInputMode(20) }

    override fun setupViews(alertDialog: MaterialAlertDialogBuilder) {
        val binding = EditOcrBinding.inflate(layoutInflater)

        // Show the image of the note next to its text
        createdScope.launch {
            // The image load suspends, so the bitmap may appear after the dialog is already
            // showing its text.
            with(requireArgs<Arguments>()) {
                binding.imageNote.setImageBitmap(noteRepository.loadImage(noteUuid, noteContentUuid))
            }
        }

        with(requireArgs<Arguments>()) {
            binding.ocrText.setText(text ?: "")
            // Putting the selection at the text length places the cursor after the last character;
            // for "abc" that is position 3.
            binding.ocrText.setSelection(binding.ocrText.text.length)
            binding.ocrText.requestFocus()
        }

        alertDialog.setView(binding.root)
        alertDialog.setTitle(R.string.miroExport_editText_title)
        // The field's text is sent as it stands when the button is pressed, and may be empty.
        alertDialog.setPositiveButton(R.string.miroExport_doneEditingText_action) { _, _ ->
            deliverResult(Result.Edited(requireArgs<Arguments>().noteUuid, binding.ocrText.text.toString()))
        }
        alertDialog.setNegativeButton(R.string.general_cancel_action) { _, _ ->
            deliverResult(Result.Cancelled)
        }
        // The back key cancels the edit like the cancel button
        alertDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Only the key-up of back delivers, so one press yields one Cancelled; returning
                // true marks the event as handled.
                deliverResult(Result.Cancelled)
                true
            } else {
                false
            }
        }
        isCancelable = true
    }
}
