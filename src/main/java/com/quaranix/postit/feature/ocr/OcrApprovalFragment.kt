/*
 * Shows the OCR approval dialog that OcrApprovalScreen builds from the fragment's
 * BoardDialogArguments, and reports the user's choice to the parent fragment manager as a fragment
 * result. createDialog builds the dialog first. onDialogReady then receives it and hooks its
 * message text so a tap opens the how-OCR-works screen.
 */
package com.quaranix.postit.feature.ocr

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.os.bundleOf
import app.fragment.requireArgs
import app.navigation.BoardDialogArguments
import app.navigation.OcrApprovalResult
import app.ui.util.BooleanStrings.Companion.getRequestKey
import app.util.NAV_RESULT_KEY
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ocr.screens.HowOcrWorksActivityScreen
import ocr.screens.OcrApprovalScreen

@AndroidEntryPoint
class OcrApprovalFragment : Hilt_OcrApprovalFragment() {


	@Inject
	lateinit var ocrApprovalScreen: OcrApprovalScreen

	@Inject
	internal lateinit var howOcrWorksActivityScreen: HowOcrWorksActivityScreen

	override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog {
		// Read once into a local, so the result callback posts to the manager that was current
		// when the dialog was built.
		val fragmentManager = parentFragmentManager
		// The callback stores the OcrApprovalResult under NAV_RESULT_KEY. checkNotNull throws
		// IllegalStateException if getRequestKey() returns null, and the cast fails if the screen
		// returns a non-Dialog.
		return ocrApprovalScreen.ocrApprovalActions(inflater.context, requireArgs<BoardDialogArguments>(), { result: OcrApprovalResult ->
			fragmentManager.setFragmentResult(checkNotNull(getRequestKey()), bundleOf(NAV_RESULT_KEY to result))
		}) as Dialog
	}

	override fun onDialogReady(dialog: Dialog) {
		// The message view may be absent, so the click hookup is skipped when findViewById returns
		// null. Tapping the message explains how OCR works.
		val message = dialog.findViewById<TextView>(android.R.id.message)
		message?.setOnClickListener { startActivity(howOcrWorksActivityScreen.createIntent(requireContext(), null)) }
	}
}
