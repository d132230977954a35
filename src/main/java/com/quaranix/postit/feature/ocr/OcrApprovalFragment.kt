package com.quaranix.postit.feature.ocr

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ocrui.OcrApprovalContract
import ocrui.OcrApprovalListener
import scopes.lifecycleScope

/**
 * Dialog asking the user to approve OCR; results go through the parent fragment manager.
 */
@AndroidEntryPoint
class OcrApprovalFragment : Hilt_OcrApprovalFragment() {


	@Inject
	lateinit var contract: OcrApprovalContract

	@Inject
	lateinit var approvalListener: OcrApprovalListener

	override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog {
		// Captured here so the result lambda does not read parentFragmentManager later, after the
		// fragment may be detached.
		val fragmentManager = parentFragmentManager
		return contract.ocrApprovalActions(inflater.context, lifecycleScope) { fragmentManager.resultDispatcher(approvalListener) }
	}

	override fun onDialogReady(dialog: Dialog) {
		// The message view may be absent, so the click hookup is skipped when findViewById returns
		// null.
		val message = dialog.findViewById<TextView>(android.R.id.message)
		message?.setOnClickListener { requireContext().openInBrowserOrShowError(contract.supportLink) }
	}
}
