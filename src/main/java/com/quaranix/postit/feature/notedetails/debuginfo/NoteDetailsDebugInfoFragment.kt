package com.quaranix.postit.feature.notedetails.debuginfo

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.getSystemService
import androidx.lifecycle.lifecycleScope
import app.binding.ActivityLayoutBinding
import app.common.AlertDialogConfig
import app.common.message
import app.common.positiveButton
import app.common.title
import app.content.UuidFileResolver
import app.enhance.data.ImageSize
import app.fragment.requireArgs
import app.imaging.ImageStore
import app.navigation.ScreenshotArguments
import app.navigation.SendEmailContract
import app.notedetails.debuginfo.DebugBindingInflater
import app.notedetails.debuginfo.DebugInfoCollectionCoroutine
import app.notedetails.debuginfo.SendDebugInfoEmailJob
import app.notes2.NoteWithGroup
import app.persistence.Database
import app.ui2.viewBinding
import clicks.setOnClickListener
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import extensions.setUpNavigation
import info.AppInfo
import java.text.DecimalFormat
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import notebinding.DebugNoteBinding
import uibase.lifecycleAware

/**
 * A note's debug info (note details' bug report item opens it): the note, its layout, its last OCR
 * run and its edits, kept up to date while shown; "report a problem" mails them with the note's
 * board, its OCR requests and the screenshot of note details.
 */
@AndroidEntryPoint
class NoteDetailsDebugInfoFragment : Hilt_NoteDetailsDebugInfoFragment() {
    @Inject
    lateinit var coroutineScope: CoroutineScope

    @Inject
    lateinit var database: Database

    @Inject
    lateinit var uuidFileResolver: UuidFileResolver

    /** Where the OCR requests' sheet images are kept. */
    @Inject
    lateinit var imageStore: ImageStore

    @Inject
    lateinit var sendEmailContract: SendEmailContract

    @Inject
    lateinit var appInfo: AppInfo

    val binding by viewBinding(DebugBindingInflater)

    val decimalFormat = DecimalFormat("0.#")

    val args: ScreenshotArguments
        get() = requireArgs()

    val emailLauncher = lifecycleAware(::sendEmailContract)

    val noEmailClientAlert = AlertDialogConfig().apply {
        title(R.string.notedetails_debugInfo_noEmailClient_title)
        message(R.string.notedetails_debugInfo_noEmailClient_text)
        positiveButton(R.string.general_ok_action)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setUpNavigation()
        binding.actionBugReport.setOnClickListener(this) {
            viewLifecycleOwner.lifecycleScope.launch { SendDebugInfoEmailJob(this@NoteDetailsDebugInfoFragment).run() }
        }
        // Kind 0 is the note and its layout, 1 its OCR info, 2 its edits.
        for (kind in 0..2) {
            viewLifecycleOwner.lifecycleScope.launch { DebugInfoCollectionCoroutine(this@NoteDetailsDebugInfoFragment, kind).collect() }
        }
    }

    companion object {
        /** Shows [value] under [label] in [row]; a long press copies the value. */
        fun showRow(fragment: NoteDetailsDebugInfoFragment, row: Any, label: String, value: String?) {
            setRow(row as ActivityLayoutBinding, label, value ?: "N/A") { value }
        }

        /** Shows [value] under [label] in [row]; a long press copies what [copyText] gives. */
        fun setRow(row: Any, label: String, value: String, copyText: () -> String?) {
            val binding = row as ActivityLayoutBinding
            (binding.caption as TextView).text = label
            val title = binding.title as TextView
            title.text = value
            binding.root.setOnLongClickListener {
                val clipboard = it.context.getSystemService<ClipboardManager>()
                clipboard?.setPrimaryClip(ClipData.newPlainText(label, copyText()))
                true
            }
        }

        /** [text] in quotes, so blanks show; null stays null. */
        fun quoteOrNull(text: String?): String? = text?.let { "\"$it\"" }

        /** The note section: its group, the size of its picture, its uuid and the text the user gave it. */
        fun populateDetails(fragment: NoteDetailsDebugInfoFragment, binding: DebugNoteBinding, note: NoteWithGroup) {
            showRow(fragment, binding.group, "Group", note.groupName ?: note.groupUuid.toString())
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(fragment.imageStore.noteImageFile(note.contentImageUuid, ImageSize.FULL).path, bounds)
            showRow(fragment, binding.imageSize, "Image size", if (bounds.outWidth > 0) "${bounds.outWidth}x${bounds.outHeight} px" else null)
            showRow(fragment, binding.noteUuid, "Note UUID", note.uuid.toString())
            showRow(fragment, binding.userProvidedText, "User-provided text", quoteOrNull(note.userProvidedText))
        }
    }
}
