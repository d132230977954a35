package com.quaranix.postit.feature.lucid.export

import alerts.alertDialog
import app.analytics.OcrStatus
import app.analytics.SharingAnalytics
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import authorization.authorizationUri
import authorization.createIntentBuilder
import browser.applyColors
import com.melsanor.apputils.appcompat.ui.o_2
import com.google.android.gms.internal.measurement.g4_2
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseDialogFragment
import com.quaranix.postit.common.ui.contracts.LucidAuthenticationContract
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogDelegate
import flows.launchCollect
import app.ui2.ChildFragmentsHost
import fragments.registerForContractResult
import javax.inject.Inject
import app.flow.ExportCloseDialog
import app.flow.LucidExportViewModel
import results.setExportResult
import app.navigation.ExportResult

@AndroidEntryPoint(BaseDialogFragment::class)
class LucidExportFragment : Hilt_LucidExportFragment(), ChildFragmentsHost {
    @Inject lateinit var lucidAuthContract: LucidAuthenticationContract
    @Inject lateinit var analytics: SharingAnalytics

    private val viewModel: LucidExportViewModel by viewModels<LucidExportViewModel>().also { viewModelLazy ->
        // Creates the view model as soon as the fragment is created
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The observer removes itself, so the forced creation happens once per fragment
                // instance.
                this@LucidExportFragment.lifecycle.removeObserver(this)
                viewModelLazy.value
            }
        })
    }

    private var promptForOcr: Boolean by o_2(2) { requireArguments() }

    /**
     * When sign-in returns, the child is evaluated again, so a now linked user moves on to folder
     * selection.
     */
    private val lucidAuthLauncher = registerForContractResult(::lucidAuthContract) { updateChildFragment() }

    private val lucidLinkFailureDialog = DialogDelegate(alertDialog("dialog:lucidLinkFailure")) { error: Throwable -> error.message }

    override fun onCreateDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog =
        ExportCloseDialog(this, requireContext())

    fun handleLinkResult(result: ExportResult) {
        // The result is set before any dismissal, so a cancel still reports it; other results keep
        // the dialog open.
        setExportResult(result)
        if (result == ExportResult.CANCELED) {
            dismiss()
        }
    }

    fun updateChildFragment() {
        // A folder screen with no selected folder is treated like review. Any other child, or
        // none, throws.
        val status = when (val childFragment = childFragmentManager.findFragmentById(R.id.fragment_container)) {
            is LucidOcrPromptFragment -> OcrStatus.OCR
            is LucidReviewNotesFragment -> OcrStatus.REVIEW
            is LucidSelectFolderFragment -> if (childFragment.selectedFolder != null) OcrStatus.EXPORT else OcrStatus.REVIEW
            else -> throw IllegalStateException("Unknown fragment: ${childFragment?.javaClass}")
        }
        when (status) {
            OcrStatus.OCR -> {
                childFragmentManager.commit {
                    replace(R.id.fragment_container, LucidReviewNotesFragment())
                }
                // Stored as false so later use of promptForOcr no longer selects the OCR prompt.
                promptForOcr = false
            }
            OcrStatus.REVIEW -> if (viewModel.account.user.value != null) {
                childFragmentManager.commit {
                    replace(R.id.fragment_container, LucidSelectFolderFragment())
                    // The back stack entry lets back return from folder selection to the review
                    // screen.
                    addToBackStack(null)
                }
            } else {
                // Not linked yet, start the Lucid sign-in first
                val intentBuilder: g4_2 = createIntentBuilder(authorizationUri(lucidAuthContract.config))
                intentBuilder.applyColors(requireView().context)
                lucidAuthLauncher.launch(intentBuilder.b())
            }
            // This cast holds because EXPORT is only derived from a LucidSelectFolderFragment
            // child.
            OcrStatus.EXPORT ->
                (childFragmentManager.findFragmentById(R.id.fragment_container) as LucidSelectFolderFragment).startExport()
            OcrStatus.DONE -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on first creation; after recreation the child fragment manager restores the child,
        // and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            childFragmentManager.commit {
                add(R.id.fragment_container, if (promptForOcr) LucidOcrPromptFragment() else LucidReviewNotesFragment())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_container, container, false)

    override fun onStart() {
        super.onStart()
        viewModel.linkResults.launchCollect(scopes.started) { result -> handleLinkResult(result) }
    }
}
