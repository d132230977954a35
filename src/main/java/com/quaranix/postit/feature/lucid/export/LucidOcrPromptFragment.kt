package com.quaranix.postit.feature.lucid.export

import app.analytics.CancelReason
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.contracts.OcrResultDialogContract
import com.quaranix.postit.feature.lucid.databinding.FragmentLucidExportOcrPromptBinding
import dagger.hilt.android.AndroidEntryPoint
import dialogs.isShowing
import fragments.lifecycleInstanceState
import insets.setUpInsets
import javax.inject.Inject
import app.flow.LucidExportViewModel
import progress.progressDialog

@AndroidEntryPoint(BaseFragment::class)
class LucidOcrPromptFragment : Hilt_LucidOcrPromptFragment() {

    @Inject lateinit var ocrResultDialogContract: OcrResultDialogContract

    /**
     * Shares the parent export fragment's view model, so state and ocrJob outlive this child view.
     */
    private val viewModel: LucidExportViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private val binding by viewBinding(FragmentLucidExportOcrPromptBinding::bind)

    /**
     * Cancelling the progress dialog marks the export as failed through fail().
     */
    private val performingOcrDialog = progressDialog("dialog:performingOcrBeforeLucidExport",
        R.string.lucidExport_performingOcr_label) { viewModel.fail() }

    private val ocrErrorDialog = FragmentContractListener(
        this,
        "dialog:ocrErrorDialog",
        ::ocrResultDialogContract,
        "dialog:ocrErrorDialog",
        ::getChildFragmentManager,
        null
    )

    private var isActionLogged: Boolean by lifecycleInstanceState()

    fun logOcrResult(result: CancelReason) {
        // At most one result is logged while the flag stays set; whichever of SKIP or CANCEL comes
        // first wins.
        if (isActionLogged) return

        isActionLogged = true
        analytics.lucidOcrResult(result)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change also destroys the fragment, so it must not be logged as a cancel.
        if (!requireActivity().isChangingConfigurations) {
            logOcrResult(CancelReason.CANCEL)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpInsets()
        h4_2.b0(binding.contentContainer, 191, false)
        h4_2.b0(binding.buttonContainer, 239, false)
        binding.appTitleLabel.y { (requireParentFragment() as LucidExportFragment).dismiss() }
        binding.exportButton.setOnClickListener { viewModel.performOcr() }
        binding.noOcrButton.setOnClickListener {
            logOcrResult(CancelReason.SKIP)
            (requireParentFragment() as LucidExportFragment).updateChildFragment()
        }
        // launchWhenStarted pauses collection while stopped, so the progress dialog is only shown
        // while the fragment is started.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collect { state ->
                if (state == LucidExportViewModel.LucidExportState.OCR_PERFORMING) performingOcrDialog.show()
            }
        }
        // The progress dialog outlived the OCR run, start it again unless it is still going
        if (performingOcrDialog.isShowing && viewModel.ocrJob?.isActive != true) {
            viewModel.performOcr()
        }
    }
}
