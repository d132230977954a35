package com.quaranix.postit.feature.miro.export

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.analytics.State
import app.content.OcrErrorType
import app.miro.export.MiroExportViewModel
import app.miro.export.OcrPromptBindingInflater
import app.miro.export.OcrPromptClickListener
import app.ui.list.OcrPromptBinding
import app.ui2.viewBinding
import app.util2.dismiss
import app.util2.show
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.R
import fragments.lifecycleInstanceState
import kotlinx.coroutines.launch
import ocr.screens.OcrErrorDialogScreen
import progress.progressDialog

/**
 * The Miro export's first step when the board has notes without text: recognise their text first
 * (the result's errors are shown, else the team step follows), export without, or cancel.
 */
class MiroOcrPromptFragment : Hilt_MiroOcrPromptFragment() {
    lateinit var ocrErrorDialogScreen: OcrErrorDialogScreen

    /** Shares the parent export's view model, so a running recognition outlives this step's view. */
    val viewModel = viewModels<MiroExportViewModel>(ownerProducer = { requireParentFragment() })

    private val bindingProperty = viewBinding(OcrPromptBindingInflater)
    internal val binding: OcrPromptBinding get() = bindingProperty.getValue(this, ::binding)

    /** Cancelling the progress dialog stops the recognition. */
    val performingOcrDialog = progressDialog("dialog:performingOcrBeforeMiroExport", R.string.miroExport_performingOcr_label) {
        viewModel.value.exportJob?.cancel()
    }

    private val ocrErrorDialog = FragmentContractListener(
        this,
        "dialog:ocrErrorDialog",
        ::ocrErrorDialogScreen,
        "dialog:ocrErrorDialog",
        ::getChildFragmentManager,
        null,
    )

    private var isActionLogged: Boolean by lifecycleInstanceState()

    /** Logs the first answer only; a later cancel after skipping is not logged. */
    fun logOcrResult(result: State) {
        if (isActionLogged) return
        isActionLogged = true
        (analytics as AnalyticsTracker).trackMiroOcrResult(result)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change also destroys the fragment; it is no answer.
        if (activity?.isChangingConfigurations != true) logOcrResult(State.CANCEL)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_24dp)
        binding.toolbar.setNavigationOnClickListener(OcrPromptClickListener(this, 0))
        binding.actionOcr.setOnClickListener(OcrPromptClickListener(this, 1))
        binding.actionSkip.setOnClickListener(OcrPromptClickListener(this, 2))
        // The recognition's outcome: its errors are shown, else the export goes on to the team step.
        viewLifecycleOwner.lifecycleScope.launch {
            for (result in viewModel.value.settingsFlow) {
                performingOcrDialog.dismiss(false)
                if (result != OcrErrorType.SUCCESS) {
                    ocrErrorDialog.show(result)
                } else {
                    (parentFragment as MiroExportFragment).navigateToStep()
                }
            }
        }
    }
}
