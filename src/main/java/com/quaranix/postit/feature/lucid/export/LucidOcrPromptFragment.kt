package com.quaranix.postit.feature.lucid.export

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.analytics.AnalyticsTracker
import app.analytics.State
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportOcrPromptBinding
import app.content.OcrErrorType
import app.flow.LucidExportViewModel
import app.flow.LucidOcrPromptClickListener
import app.flow.OcrPromptBindingInflater
import app.ui2.viewBinding
import app.util2.dismiss
import app.util2.show
import flows.collectIn
import fragments.lifecycleInstanceState
import ocr.screens.OcrErrorDialogScreen
import progress.progressDialog

/** Asks whether to recognise the text of the board's notes before they are reviewed and exported. */
class LucidOcrPromptFragment : Hilt_LucidOcrPromptFragment() {

    lateinit var ocrResultDialogContract: OcrErrorDialogScreen

    /**
     * Shares the parent export fragment's view model, so state and importJob outlive this child view.
     */
    internal val viewModel: LucidExportViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private val bindingProperty = viewBinding(OcrPromptBindingInflater())
    private val binding: FragmentLucidExportOcrPromptBinding get() = bindingProperty.getValue(this, ::binding)

    /**
     * Cancelling the progress dialog stops the recognition.
     */
    val performingOcrDialog = progressDialog("dialog:performingOcrBeforeLucidExport",
        R.string.lucidExport_performingOcr_label) { viewModel.importJob?.cancel() }

    val ocrErrorDialog = FragmentContractListener(
        this,
        "dialog:ocrErrorDialog",
        ::ocrResultDialogContract,
        "dialog:ocrErrorDialog",
        ::getChildFragmentManager,
        null
    )

    private var isActionLogged: Boolean by lifecycleInstanceState()

    /** Logs the first answer only; whichever of skip or cancel comes first wins. */
    fun logOcrResult(result: State) {
        if (isActionLogged) return
        isActionLogged = true
        (analytics as AnalyticsTracker).trackLucidOcrResult(result)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change also destroys the fragment, so it must not be logged as a cancel.
        if (activity?.isChangingConfigurations != true) logOcrResult(State.CANCEL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The progress dialog is hidden before the result is checked, so it closes on success and
        // on failure alike.
        viewModel.ocrResults.collectIn(createdScope) { result ->
            performingOcrDialog.dismiss(false)
            when (result) {
                // On success the parent export screen moves on to its next child.
                OcrErrorType.SUCCESS -> (parentFragment as LucidExportFragment).updateChildFragment()
                else -> ocrErrorDialog.show(result)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.appTitleLabel.setNavigationOnClickListener(LucidOcrPromptClickListener(this, 0))
        binding.exportButton.setOnClickListener(LucidOcrPromptClickListener(this, 1))
        binding.noOcrButton.setOnClickListener(LucidOcrPromptClickListener(this, 2))
    }
}
