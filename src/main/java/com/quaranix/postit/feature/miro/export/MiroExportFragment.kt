package com.quaranix.postit.feature.miro.export

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.flow.ExportCloseDialog
import app.fragment.requireArgs
import app.fragment.resultCallbacks
import app.navigation.ExportStatus
import app.navigation.OcrArguments2
import com.quaranix.postit.R
import com.quaranix.postit.persistence.accounts.AccountsRepository

/**
 * The Miro export of one board, opened by the export screen: its steps (the OCR prompt when the
 * board has notes without text, then the review of the notes, then the team step) are child screens that share this screen's
 * MiroExportViewModel; how the export ended goes back to the export screen.
 */
class MiroExportFragment : Hilt_MiroExportFragment() {
    lateinit var accountsRepository: AccountsRepository

    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        if (savedInstanceState == null) {
            val firstStep = if (requireArgs<OcrArguments2>().promptForOcr) MiroOcrPromptFragment() else MiroReviewNotesFragment()
            childFragmentManager.beginTransaction().add(R.id.miro_export_container, firstStep).commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_miro_export, container, false)

    /** Back steps back, or cancels or ends a running export (ExportCloseDialog). */
    override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog =
        ExportCloseDialog(this, inflater.context)

    /** Goes on from the OCR prompt to the review of the notes, and from there to the team step. */
    fun navigateToStep() {
        val next = if (childFragmentManager.findFragmentById(R.id.miro_export_container) is MiroOcrPromptFragment) MiroReviewNotesFragment() else MiroSelectTeamFragment()
        childFragmentManager.beginTransaction().replace(R.id.miro_export_container, next).commit()
    }

    /** Closes the export, telling the export screen whether it was completed or cancelled. */
    fun handleResult(status: ExportStatus) {
        if (finished) return
        finished = true
        resultCallbacks(status)
        dismiss()
    }
}
